/*
 * Runs a one-to-one voice call with a single callee. It asks the server to create a call session,
 * keeps the returned LiveKit URL, token and session id in Compose state, and lets the user join
 * through the remembered LiveKitSession. Connecting comes only after the session setup has
 * produced credentials and microphone permission is granted. The Hang up button and leaving
 * composition both end the server session and disconnect. They share the sessionId state, so a
 * session that Hang up has already ended is not ended again on disposal.
 */
package ph.melvilin.hris.employee.ui.call

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.call.LiveKitSession
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.StartCallRequest
import ph.melvilin.hris.employee.data.api.userMessage

@Composable
fun CallScreen(
    calleeId: Int?,
    onHangUp: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The session is created once per composition and bound to the screen's coroutine scope, so
    // recompositions reuse the same connection object.
    val session = remember { LiveKitSession(context, scope) }
    // Zero or negative ids count as no callee: for example, 0 becomes null, and the screen shows
    // the fallback instead of starting a call.
    val safeCalleeId = calleeId?.takeIf { it > 0 }

    // Without a valid callee there is nothing to call; offer a way back instead.
    if (safeCalleeId == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("No callee selected", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Pick someone from Directory or Chat (linked HRIS account required).",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(16.dp),
            )
            OutlinedButton(onClick = onHangUp, modifier = Modifier.fillMaxWidth()) { Text("Back") }
        }
        // Returning here skips all the call state and effects below, so no server session is ever
        // created or ended for an invalid callee.
        return
    }

    val status = remember { mutableStateOf("Preparing call…") }
    val sessionId = remember { mutableStateOf<Int?>(null) }
    val livekitUrl = remember { mutableStateOf<String?>(null) }
    val livekitToken = remember { mutableStateOf<String?>(null) }
    val connected = remember { mutableStateOf(false) }
    val connecting = remember { mutableStateOf(false) }
    // This is seeded from the current grant, so a user who already allowed the microphone connects
    // without a prompt.
    val hasMic = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }

    // Only the RECORD_AUDIO result decides hasMic; the CAMERA result is ignored. A grant does not
    // connect by itself, so the user taps Connect again afterwards.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        hasMic.value = grants[Manifest.permission.RECORD_AUDIO] == true
        if (!hasMic.value) {
            status.value = "Microphone permission is required for voice calls."
        }
    }

    // The server session is ended before disconnecting locally. endCall failures are swallowed so
    // the disconnect and navigation still run. A session ended here is forgotten, so leaving the
    // screen does not end it a second time.
    fun hangUp(navigateAway: Boolean) {
        scope.launch {
            sessionId.value?.let { id ->
                try {
                    ApiClient.api.endCall(id)
                    // The id is cleared only when endCall succeeds. After a failure it stays set,
                    // and disposal tries to end the session once more.
                    sessionId.value = null
                } catch (e: Exception) {
                    // Ending the session on the server is best-effort.
                }
            }
            session.disconnect()
            connected.value = false
            if (navigateAway) {
                onHangUp()
            }
        }
    }

    // Credentials are checked before permission, so a tap before startCall has answered shows a
    // status message rather than a permission prompt.
    fun connectNow() {
        val url = livekitUrl.value
        val token = livekitToken.value
        if (url.isNullOrBlank() || token.isNullOrBlank()) {
            status.value = "Call is not ready yet."
            return
        }
        if (!hasMic.value) {
            permissionLauncher.launch(
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
            )
            return
        }
        connecting.value = true
        status.value = "Connecting…"
        scope.launch {
            try {
                // The callback passes the session's progress messages straight into the status
                // text while the connect is suspended.
                session.connect(url = url, token = token, enableMic = true, enableCamera = false) { message ->
                    status.value = message
                }
                connected.value = true
                status.value = "Connected"
            } catch (e: Exception) {
                connected.value = false
                status.value = "Connect failed: ${e.userMessage()}"
            } finally {
                // Resetting this in finally re-enables the Connect button after a failure, since
                // connected stays false and the credentials are still present.
                connecting.value = false
            }
        }
    }

    // When the screen leaves composition, the server session is ended and the local session
    // disconnected, even without a Hang up tap. The screen's scope is cancelled with it, so the
    // end request runs in a scope of its own.
    DisposableEffect(Unit) {
        onDispose {
            // This reads whatever id is left at disposal. It is null if startCall never returned
            // one or if hangUp already ended the session.
            sessionId.value?.let { id ->
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        ApiClient.api.endCall(id)
                    } catch (e: Exception) {
                        // Ending the session on the server is best-effort.
                    }
                }
            }
            session.disconnect()
        }
    }

    // Keyed on the callee id, so session creation runs once per callee and restarts if a different
    // positive id arrives.
    LaunchedEffect(safeCalleeId) {
        status.value = "Creating call session…"
        try {
            val response = ApiClient.api.startCall(
                StartCallRequest(
                    kind = 1,
                    participantUserIds = listOf(safeCalleeId),
                    allowVideo = false,
                ),
            )
            livekitUrl.value = response.resolvedUrl
            livekitToken.value = response.resolvedToken
            sessionId.value = response.sessionId
            // Both values must be non-blank for the call to count as ready. A response missing
            // either one leaves Connect disabled and shows the unavailable message.
            status.value = if (
                !livekitUrl.value.isNullOrBlank() && !livekitToken.value.isNullOrBlank()
            ) {
                "Call ready — tap Connect to join."
            } else {
                "Call could not be set up. Voice calling is unavailable right now."
            }
        } catch (e: Exception) {
            status.value = "Could not start call: ${e.userMessage()}"
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Voice call", style = MaterialTheme.typography.headlineSmall)
        Text(
            status.value,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(16.dp),
        )
        // Connect is enabled only when idle, unconnected and holding credentials. For example,
        // after a failed connect with valid credentials, connecting and connected are both false,
        // so the button is enabled for a retry.
        Button(
            onClick = { connectNow() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !connecting.value && !connected.value && !livekitUrl.value.isNullOrBlank() && !livekitToken.value.isNullOrBlank(),
        ) {
            // Connected wins over Connecting in the label, and the plain label appears only when
            // both flags are false.
            Text(if (connected.value) "Connected" else if (connecting.value) "Connecting…" else "Connect")
        }
        // Hang up always navigates away. The resulting disposal then disconnects again and repeats
        // endCall only if the first attempt failed.
        OutlinedButton(onClick = { hangUp(navigateAway = true) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text("Hang up")
        }
    }
}
