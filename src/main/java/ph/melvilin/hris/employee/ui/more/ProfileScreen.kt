/*
 * Shows the signed-in employee's profile and lets them change their password, change their
 * username and sign out. All state lives in values remembered by this composable. Each action runs
 * its server call on the composition's coroutine scope. One shared busy flag disables every action
 * button while any call is in flight. A single status line reports the latest load or action
 * result.
 */
package ph.melvilin.hris.employee.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ChangePasswordRequest
import ph.melvilin.hris.employee.data.api.ChangeUsernameRequest
import ph.melvilin.hris.employee.data.api.LogoutRequest
import ph.melvilin.hris.employee.data.api.MobileProfileDto
import ph.melvilin.hris.employee.data.api.userMessage

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ProfileScreen(
  onBack: () -> Unit,
  onOpenIdCard: (() -> Unit)? = null,
  onLoggedOut: () -> Unit,
) {
  // The cast throws if the application object is not an HrisApp; the app's tokenStore and offline
  // members are used only by sign-out.
  val app = LocalContext.current.applicationContext as HrisApp
  val scope = rememberCoroutineScope()
  // Stays null until the first load succeeds, so while it is null the header block below draws
  // nothing.
  val profile = remember { mutableStateOf<MobileProfileDto?>(null) }
  val status = remember { mutableStateOf<String?>(null) }
  // One flag guards all three buttons, so starting any action also disables the other two until it
  // finishes.
  val busy = remember { mutableStateOf(false) }

  val currentPassword = remember { mutableStateOf("") }
  val newPassword = remember { mutableStateOf("") }
  val newUsername = remember { mutableStateOf("") }
  val usernamePassword = remember { mutableStateOf("") }

  // Throws on any API failure and leaves error handling to the caller; a null username from the
  // server seeds the username field with an empty string.
  suspend fun reload() {
    profile.value = ApiClient.api.me()
    newUsername.value = profile.value?.username ?: ""
  }

  // The Unit key makes the load run once when the screen enters composition, not on every
  // recomposition.
  LaunchedEffect(Unit) {
    try {
      reload()
    } catch (e: Exception) {
      status.value = "Could not load profile: ${e.userMessage()}"
    }
  }

  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text("Profile") },
        navigationIcon = {
          IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        },
      )
    },
  ) { padding ->
    Column(
      Modifier
        .fillMaxSize()
        .padding(padding)
        .padding(16.dp)
        .verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // Optional fields fall back to empty text, or to "Employee" for the name, so a partly filled
      // profile still renders.
      profile.value?.let { p ->
        Text(p.fullName ?: "Employee", style = MaterialTheme.typography.headlineSmall)
        Text("Username: ${p.username.orEmpty()}")
        Text("Email: ${p.email.orEmpty()}")
        Text("Role: ${p.role.orEmpty()}")
        // The employee ID line appears only when the server sent an ID.
        p.employeeId?.let { Text("Employee ID: $it") }
      }
      // The ID card button exists only when the caller passed a handler.
      if (onOpenIdCard != null) {
        OutlinedButton(onClick = onOpenIdCard, modifier = Modifier.fillMaxWidth()) { Text("Digital ID card") }
      }

      // Load errors, both change results and nothing else write here; each new result replaces the
      // previous one.
      status.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

      Text("Change password", style = MaterialTheme.typography.titleMedium)
      OutlinedTextField(
        value = currentPassword.value,
        onValueChange = { currentPassword.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Current password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
      )
      OutlinedTextField(
        value = newPassword.value,
        onValueChange = { newPassword.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("New password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
      )
      // Setting busy before launching disables the buttons on the next recomposition, before the
      // request returns.
      Button(
        onClick = {
          busy.value = true
          scope.launch {
            try {
              ApiClient.api.changePassword(
                ChangePasswordRequest(currentPassword.value, newPassword.value),
              )
              // The fields are cleared only after a successful call; on failure the typed values
              // stay so the user can retry.
              currentPassword.value = ""
              newPassword.value = ""
              status.value = "Password updated."
            } catch (e: Exception) {
              status.value = "Password change failed: ${e.userMessage()}"
            } finally {
              busy.value = false
            }
          }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value &&
          currentPassword.value.isNotBlank() &&
          newPassword.value.length >= 8,
      ) { Text("Update password") }

      Text("Change username", style = MaterialTheme.typography.titleMedium)
      OutlinedTextField(
        value = newUsername.value,
        onValueChange = { newUsername.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("New username") },
        singleLine = true,
      )
      OutlinedTextField(
        value = usernamePassword.value,
        onValueChange = { usernamePassword.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
      )
      // The button is enabled only when nothing is busy, the new username is at least 3 characters
      // and the password is not blank; for example, "ab" keeps it disabled.
      Button(
        onClick = {
          busy.value = true
          scope.launch {
            try {
              ApiClient.api.changeUsername(
                ChangeUsernameRequest(newUsername.value.trim(), usernamePassword.value),
              )
              // Only the password is cleared here; reload below resets the username field to
              // whatever the server now holds.
              usernamePassword.value = ""
              // Reloading refreshes the header and resets the username field to the value the
              // server now holds. The change has gone through, so a failed reload is not reported
              // as a failed change.
              runCatching { reload() }
              // Because reload failures are swallowed, this success message is shown even when the
              // refresh did not complete.
              status.value = "Username updated."
            } catch (e: Exception) {
              status.value = "Username change failed: ${e.userMessage()}"
            } finally {
              busy.value = false
            }
          }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value &&
          newUsername.value.length >= 3 &&
          usernamePassword.value.isNotBlank(),
      ) { Text("Update username") }

      // Sign-out has no catch of its own; only the server logout call inside it is guarded.
      OutlinedButton(
        onClick = {
          busy.value = true
          scope.launch {
            try {
              // With no stored refresh token the server call is skipped entirely and only local
              // data is cleared.
              val refresh = app.tokenStore.peekRefreshToken()
              if (!refresh.isNullOrBlank()) {
                try {
                  ApiClient.api.logout(LogoutRequest(refreshToken = refresh))
                } catch (_: Exception) {
                  // Still clear local session.
                }
              }
              // Local tokens and offline data are cleared whether the server logout succeeded,
              // failed or was skipped.
              app.tokenStore.clear()
              app.offline.clearAll()
              // Navigation away happens only after both local clears have returned.
              onLoggedOut()
            } finally {
              // The flag is reset in finally so the button re-enables even if clearing throws.
              busy.value = false
            }
          }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value,
      ) { Text("Sign out") }
    }
  }
}
