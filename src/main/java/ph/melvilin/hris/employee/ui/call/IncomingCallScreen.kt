/*
 * Fetches one call session by id, shows its status and lets the user join it through a
 * LiveKitSession, decline it or, once joined, end it. Every button runs its work through act,
 * which sets busy, catches any exception into the status line and clears busy in finally. The
 * session object lives as long as the screen and is disconnected when the screen leaves
 * composition, whichever button was used.
 */
package ph.melvilin.hris.employee.ui.call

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
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.call.LiveKitSession
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.CallSessionDto
import ph.melvilin.hris.employee.data.api.userMessage

/** A call someone placed to this user: shows it, then joins, declines or ends it. */
@Composable
fun IncomingCallScreen(
    sessionId: Int,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = remember { LiveKitSession(context, scope) }
    val call = remember { mutableStateOf<CallSessionDto?>(null) }
    val status = remember { mutableStateOf("Loading call…") }
    val joined = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }

    LaunchedEffect(sessionId) {
        try {
            call.value = ApiClient.api.getCall(sessionId)
            // A null status leaves "Call " and trim reduces it to "Call"; a status of "ringing"
            // gives "Call ringing".
            status.value = "Call ${call.value?.status ?: ""}".trim()
        } catch (e: Exception) {
            status.value = "Could not load call: ${e.userMessage()}"
        }
    }
    DisposableEffect(Unit) { onDispose { session.disconnect() } }

    // busy is set before the coroutine is launched, so Join and Decline are disabled before the
    // work begins; an onDone at the end of a block runs only if the steps before it did not throw.
    fun act(block: suspend () -> Unit) {
        busy.value = true
        scope.launch {
            try {
                block()
            } catch (e: Exception) {
                status.value = e.userMessage()
            } finally {
                busy.value = false
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Incoming call", style = MaterialTheme.typography.headlineSmall)
        Text(status.value, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(16.dp))
        if (!joined.value) {
            // Join stays disabled until the call has loaded, which also keeps it off when the load
            // failed.
            Button(
                onClick = {
                    act {
                        val grant = ApiClient.api.joinCall(sessionId)
                        // A missing URL or token becomes an empty string rather than null; the
                        // lambda lets the session push its own status text into the screen.
                        session.connect(grant.resolvedUrl.orEmpty(), grant.resolvedToken.orEmpty()) { status.value = it }
                        // Set only after connect returns without throwing, which swaps Join and
                        // Decline for End call.
                        joined.value = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value && call.value != null,
            ) { Text("Join") }
            // Decline calls onDone only after the decline request succeeds; on failure the screen
            // stays open with the error as status.
            OutlinedButton(
                onClick = { act { ApiClient.api.declineCall(sessionId); onDone() } },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = !busy.value,
            ) { Text("Decline") }
        } else {
            OutlinedButton(
                onClick = {
                    act {
                        // A failed end request is swallowed, so the local disconnect and onDone
                        // still happen.
                        runCatching { ApiClient.api.endCall(sessionId) }
                        session.disconnect()
                        onDone()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("End call") }
        }
    }
}
