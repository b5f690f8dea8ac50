package ph.melvilin.hris.employee.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.FaceStatusResponse
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Where the last registered username stands (registration status, face enrolled) and the three
 * ways on: password sign-in to enroll, enroll now, or sign in with the face.
 */
@Composable
fun FaceStatusScreen(
    onAdmin: () -> Unit,
    onSelf: () -> Unit,
    onVerify: () -> Unit,
) {
    val app = LocalContext.current.applicationContext as HrisApp
    var username by remember { mutableStateOf<String?>(null) }
    var savedStatus by remember { mutableStateOf<Pair<String?, String?>>(null to null) }
    var status by remember { mutableStateOf<FaceStatusResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        savedStatus = app.localPrefs.peekRegistrationStatus()
        username = app.localPrefs.peekLastUsername()
        // Without a saved username only the stored registration status can be shown.
        val user = username
        if (!user.isNullOrBlank()) {
            try {
                status = ApiClient.api.faceStatus(user)
            } catch (e: Exception) {
                error = e.userMessage()
            }
        }
        loading = false
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Registration status", style = MaterialTheme.typography.headlineSmall)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (loading) CircularProgressIndicator()
                username?.let { Text("Username: $it") }
                val registration = status?.registrationStatus ?: savedStatus.first
                Text("Registration: ${registration ?: "not submitted"}")
                savedStatus.second?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                status?.let {
                    Text(if (it.hasAccount) "Account: active" else "Account: not active yet")
                    Text(if (it.enrolled) "Face: enrolled" else "Face: not enrolled")
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        Button(onClick = onAdmin, modifier = Modifier.fillMaxWidth()) {
            Text("Sign in with password to enroll your face")
        }
        OutlinedButton(onClick = onSelf, modifier = Modifier.fillMaxWidth()) {
            Text("Enroll my face")
        }
        TextButton(onClick = onVerify, modifier = Modifier.fillMaxWidth()) {
            Text("Sign in with face")
        }
    }
}
