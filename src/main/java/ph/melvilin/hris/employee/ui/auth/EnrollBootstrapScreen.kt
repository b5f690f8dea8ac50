package ph.melvilin.hris.employee.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp

/** Password sign-in whose token only serves to enroll the face. */
@Composable
fun EnrollBootstrapScreen(
    onContinue: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp
    val scope = rememberCoroutineScope()
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        if (username.value.isBlank()) username.value = app.localPrefs.peekLastUsername().orEmpty()
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Sign in to enroll your face", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Use the username and password you registered with. You then scan your face once.",
            style = MaterialTheme.typography.bodyMedium,
        )
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
        OutlinedTextField(
            password.value,
            { password.value = it },
            Modifier.fillMaxWidth(),
            label = { Text("Password") },
            visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = { EnrollPasswordToggle(showPassword) },
            singleLine = true,
        )
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                loading.value = true
                error.value = null
                scope.launch { enrollBootstrapSubmit(context, app, onContinue, username, password, error, loading) }
            },
            enabled = !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) { EnrollBootstrapButtonLabel(loading) }
    }
}
