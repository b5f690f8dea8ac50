package ph.melvilin.hris.employee.ui.auth

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.FaceLoginRequest
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.face.FaceCaptureResult
import ph.melvilin.hris.employee.ui.components.FaceCapturePanel
import ph.melvilin.hris.employee.util.LocationHelper

/** Sign-in with a live face scan; the server matches it against the enrolled face. */
@Composable
fun FaceLoginScreen(
    onLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var capture by remember { mutableStateOf<FaceCaptureResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        if (username.isBlank()) username = app.localPrefs.peekLastUsername().orEmpty()
    }

    fun signIn(result: FaceCaptureResult) {
        loading = true
        error = null
        scope.launch {
            try {
                // Location is sent when permitted and available; sign-in does not need it.
                val fix = LocationHelper.currentFix(context)
                val id = deviceId(context)
                val response = ApiClient.api.faceLogin(
                    FaceLoginRequest(
                        username = username.trim(),
                        templateBase64 = result.templateBase64,
                        livenessPassed = result.livenessPassed,
                        deviceId = id,
                        deviceModel = Build.MODEL,
                        osVersion = Build.VERSION.RELEASE,
                        latitude = fix?.latitude,
                        longitude = fix?.longitude,
                        accuracy = fix?.accuracyMeters,
                    ),
                )
                val token = response.accessToken
                if (token.isNullOrBlank()) {
                    error = response.error ?: "Face sign-in failed"
                } else {
                    app.tokenStore.saveToken(
                        token = token,
                        employeeId = response.employeeId,
                        refreshToken = response.refreshToken,
                        deviceId = id,
                    )
                    app.localPrefs.saveLastUsername(username)
                    onLogin()
                }
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                loading = false
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Sign in", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
        FaceCapturePanel(
            Modifier
                .fillMaxWidth()
                .height(360.dp),
        ) { capture = it }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = { capture?.let { signIn(it) } },
            enabled = capture != null && !loading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                Text("Sign in with face")
            }
        }
        TextButton(onClick = onRegister, modifier = Modifier.fillMaxWidth()) {
            Text("New here? Register")
        }
    }
}
