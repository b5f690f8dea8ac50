/*
 * Collects sign-up details in Compose state, restores the stored draft when the screen opens and
 * writes every later edit of the draft fields back through app.localPrefs. The two LaunchedEffect
 * blocks work as a pair: the first loads and then sets draftLoaded, and the second saves only once
 * that flag is true. Submitting clears the messages, sets loading and hands every state holder to
 * registerSubmit in a coroutine of the screen's scope. onSuccess and onSignIn are the only ways
 * out.
 */
package ph.melvilin.hris.employee.ui.auth

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.local.LocalPrefsStore

/** New account request: the form (all but the password) is kept as a draft while typing. */
@Composable
fun RegisterScreen(
    onSuccess: () -> Unit,
    onSignIn: () -> Unit,
) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not HrisApp; app gives
    // access to localPrefs and is passed on to registerSubmit.
    val app = context.applicationContext as HrisApp
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val employeeNo = remember { mutableStateOf("") }
    val fullName = remember { mutableStateOf("") }
    // Starts from the date held by a default-constructed RegistrationDraft, so the field shows the
    // same value an empty draft would before the stored one arrives.
    val dob = remember { mutableStateOf(LocalPrefsStore.RegistrationDraft().dateOfBirth) }
    val showPassword = remember { mutableStateOf(false) }
    // info and error are nullable so that null means no message line at all; each submit resets
    // both before it starts.
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // A plain delegated Boolean, since unlike the other holders it is never handed to a helper; it
    // flips once, after the stored draft has been copied in.
    var draftLoaded by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // The stored values are copied into the holders before draftLoaded is set, so the save
        // effect's first real run writes back exactly what was just read.
        val draft = app.localPrefs.loadRegistrationDraft()
        username.value = draft.username
        email.value = draft.email
        phone.value = draft.phone
        employeeNo.value = draft.employeeNo
        fullName.value = draft.fullName
        dob.value = draft.dateOfBirth
        draftLoaded = true
    }
    // Saved only after the stored draft was loaded, so the empty start never overwrites it.
    LaunchedEffect(draftLoaded, username.value, email.value, phone.value, employeeNo.value, fullName.value, dob.value) {
        // Any change to one of the keys relaunches this effect, so each keystroke in a draft field
        // saves the whole draft with current values; password and showPassword are not keys, so
        // typing a password triggers no save.
        if (!draftLoaded) return@LaunchedEffect
        app.localPrefs.saveRegistrationDraft(
            LocalPrefsStore.RegistrationDraft(
                username = username.value,
                email = email.value,
                phone = phone.value,
                employeeNo = employeeNo.value,
                fullName = fullName.value,
                dateOfBirth = dob.value,
            ),
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Create your account", style = MaterialTheme.typography.headlineSmall)
        Text(
            "HR checks your details against your employee record before you can enroll your face.",
            style = MaterialTheme.typography.bodyMedium,
        )
        OutlinedTextField(fullName.value, { fullName.value = it }, Modifier.fillMaxWidth(), label = { Text("Full name") }, singleLine = true)
        OutlinedTextField(employeeNo.value, { employeeNo.value = it }, Modifier.fillMaxWidth(), label = { Text("Employee no.") }, singleLine = true)
        // Read-only with a no-op onValueChange: the keyboard cannot edit the date, so dob changes
        // only through the holder handed to registerDobPicker or through the restored draft.
        OutlinedTextField(
            dob.value,
            {},
            Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("Date of birth") },
            trailingIcon = { registerDobPicker(context, dob) },
            singleLine = true,
        )
        OutlinedTextField(
            email.value,
            { email.value = it },
            Modifier.fillMaxWidth(),
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        OutlinedTextField(
            phone.value,
            { phone.value = it },
            Modifier.fillMaxWidth(),
            label = { Text("Mobile (optional)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
        )
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
        OutlinedTextField(
            password.value,
            { password.value = it },
            Modifier.fillMaxWidth(),
            label = { Text("Password") },
            visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = { registerPasswordToggle(showPassword) },
            singleLine = true,
        )
        info.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // A tap sets loading, which disables this button through enabled, and clears both messages
        // before registerSubmit is launched with every holder; the label comes from
        // registerSubmitLabel reading the same loading holder.
        Button(
            onClick = {
                loading.value = true
                error.value = null
                info.value = null
                scope.launch {
                    registerSubmit(app, onSuccess, username, password, email, phone, employeeNo, fullName, dob, info, error, loading)
                }
            },
            enabled = !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) { registerSubmitLabel(loading) }
        TextButton(onClick = onSignIn, modifier = Modifier.fillMaxWidth()) {
            Text("Already registered? Sign in")
        }
    }
}

/** Date dialog starting at the current value; writes the picked day back as yyyy-MM-dd. */
internal fun openDatePicker(context: Context, dob: MutableState<String>) {
    // A blank or unparsable value makes parse throw, which runCatching turns into null, so the
    // dialog opens on today's date instead.
    val start = runCatching { LocalDate.parse(dob.value.trim()) }.getOrNull() ?: LocalDate.now()
    // The dialog's month is zero-based while LocalDate's is one-based, hence the -1 going in and
    // the +1 coming out: March is monthValue 3 but dialog month 2. toString writes the picked day
    // in ISO form, zero-padded.
    DatePickerDialog(
        context,
        { _, year, month, day -> dob.value = LocalDate.of(year, month + 1, day).toString() },
        start.year,
        start.monthValue - 1,
        start.dayOfMonth,
    ).show()
}
