/*
 * Lets an employee record an attendance punch (kinds 1–4) once a face scan has passed liveness and
 * a GPS fix is available. On entry it asks for location permission and loads today's attendance
 * flags. Those flags, the latest capture and the busy state decide which punch buttons are
 * enabled. A tap goes through submitPunch, which gets a location, sends the request through
 * app.offline.punchOrQueue, shows the outcome and refreshes today. When initialPunchKind is given,
 * an effect fires that punch by itself the first time a passing capture arrives and today allows
 * it.
 */
package ph.melvilin.hris.employee.ui.attendance

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.AttendancePunchRequest
import ph.melvilin.hris.employee.data.api.AttendanceTodayDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.face.FaceCaptureResult
import ph.melvilin.hris.employee.ui.components.FaceCapturePanel
import ph.melvilin.hris.employee.util.LocationHelper

/**
 * The kind numbers are what the request sends as punchKind and what the button styling below
 * switches on. The list order sets the on-screen layout, which comes out as two rows of two. Each
 * predicate reads one flag from today's DTO to decide whether that punch is currently allowed.
 */
private val punchActions = listOf(
    PunchAction(1, "Login") { it.canLogin },
    PunchAction(2, "Break Out") { it.canBreakOut },
    PunchAction(3, "Break In") { it.canBreakIn },
    PunchAction(4, "Logout") { it.canLogout },
)

/** Face scan + GPS; employee chooses punch type (Login / Break Out / Break In / Logout). */
@Composable
fun AttendancePunchScreen(
    onBack: () -> Unit,
    initialPunchKind: Int? = null,
) {
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp
    val scope = rememberCoroutineScope()
    // Until the first load succeeds, button enablement uses the flags of a default-constructed
    // AttendanceTodayDto.
    var today by remember { mutableStateOf(AttendanceTodayDto()) }
    var capture by remember { mutableStateOf<FaceCaptureResult?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Records which button shows "Saving…" while busy; the finally block in submitPunch resets it
    // to null.
    var punchKind by remember { mutableStateOf<Int?>(null) }
    // Limits the initialPunchKind auto-punch to one attempt. It is also set after a manual punch
    // gets a result, which stops a later capture from auto-punching again.
    var autoPunchAttempted by remember { mutableStateOf(false) }

    // The permission result is ignored; submitPunch checks for a location fix on its own each
    // time.
    val locPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { }

    // Keyed on Unit, so this runs only on first composition. launch does not wait for the user's
    // answer, so the load of today starts immediately.
    LaunchedEffect(Unit) {
        if (!LocationHelper.hasPermission(context)) {
            locPermission.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }
        reloadToday(
            onOk = { today = it },
            onErr = { error = it },
        )
    }

    // Unlike the initial load, a success here clears any earlier error. It is shared by the
    // post-punch refresh and the Refresh button.
    suspend fun reload() {
        reloadToday(
            onOk = { today = it; error = null },
            onErr = { error = it },
        )
    }

    // An unknown kind finds no action and yields false. For example, canPunch(5) is false.
    fun canPunch(kind: Int): Boolean = punchActions.firstOrNull { it.kind == kind }?.enabled(today) == true

    // The checks run in order: a capture must exist, it must have passed liveness, and today must
    // allow the kind. Each failure only sets error and returns, so busy is never raised.
    fun submitPunch(kind: Int) {
        val result = capture ?: run {
            error = "Complete the face scan (blink + turn head) first."
            return
        }
        if (!result.livenessPassed) {
            error = "Complete the face scan (blink + turn head) first."
            return
        }
        if (!canPunch(kind)) {
            error = "That punch is not available right now."
            return
        }
        busy = true
        punchKind = kind
        error = null
        status = null
        // The scope comes from rememberCoroutineScope, so this job is cancelled if the screen
        // leaves composition.
        scope.launch {
            try {
                val fix = LocationHelper.currentFix(context)
                // An early return still runs finally, which clears busy. capture is kept, so the
                // user can retry after enabling GPS without rescanning.
                if (fix == null) {
                    error = "Location is required for time punch. Enable GPS and try again."
                    return@launch
                }
                val request = AttendancePunchRequest(
                    punchKind = kind,
                    templateBase64 = result.templateBase64,
                    livenessPassed = result.livenessPassed,
                    latitude = fix.latitude,
                    longitude = fix.longitude,
                    accuracy = fix.accuracyMeters,
                    deviceId = app.tokenStore.peekDeviceId(),
                )
                // The status priority is: queued first, then success with a response, then the
                // response's error, then a generic message. For example, ok=true with
                // response=null falls to the last branch: "Login could not be recorded."
                val (ok, queued, response) = app.offline.punchOrQueue(request)
                val label = punchActions.firstOrNull { it.kind == kind }?.label ?: "Punch"
                status = when {
                    queued -> "$label queued offline — will sync when online."
                    ok && response != null -> "$label recorded (${response.slot ?: "—"}) at ${response.punchedAt ?: "—"}"
                    else -> response?.error ?: "$label could not be recorded."
                }
                // capture is cleared for queued and failed outcomes alike, so every further punch
                // needs a fresh face scan.
                capture = null
                autoPunchAttempted = true
                // The response's own today is preferred. Without it a successful punch triggers a
                // refetch, while a queued punch leaves today unchanged. reload runs inside the
                // try, so busy stays true until it finishes.
                when {
                    response?.today != null -> today = response.today!!
                    ok -> reload()
                }
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                busy = false
                punchKind = null
            }
        }
    }

    // This reruns whenever capture, today or busy changes. With initialPunchKind=2, it waits until
    // a passing capture exists, today.canBreakOut is true and nothing is in flight, then submits
    // exactly once.
    LaunchedEffect(capture, initialPunchKind, today, busy) {
        val kind = initialPunchKind ?: return@LaunchedEffect
        if (autoPunchAttempted || busy) return@LaunchedEffect
        val result = capture ?: return@LaunchedEffect
        if (!result.livenessPassed || !canPunch(kind)) return@LaunchedEffect
        autoPunchAttempted = true
        submitPunch(kind)
    }

    // For example, initialPunchKind=4 gives the title "Logout"; null or an unknown kind gives
    // "Attendance".
    val screenTitle = initialPunchKind?.let { kind ->
        punchActions.firstOrNull { it.kind == kind }?.label
    } ?: "Attendance"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(screenTitle) },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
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
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            ) {
                AttendanceSummaryCard(today)
            }

            Text(
                "Scan your face, then choose Login, Break Out, Break In, or Logout. GPS location is required.",
                style = MaterialTheme.typography.bodyMedium,
            )

            // Each result from the panel replaces capture. A new passing scan after a punch
            // re-enables the buttons.
            FaceCapturePanel(
                Modifier
                    .fillMaxWidth()
                    .height(320.dp),
            ) { capture = it }

            if (capture?.livenessPassed == true) {
                Text(
                    "Face ready — choose your punch.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // chunked(2) splits the four actions into two rows of two.
                punchActions.chunked(2).forEach { rowActions ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A button is enabled only when nothing is in flight, today allows that
                        // action, and the current capture passed liveness.
                        rowActions.forEach { action ->
                            val enabled = !busy &&
                                action.enabled(today) &&
                                capture?.livenessPassed == true
                            // Only the button whose kind is being submitted shows "Saving…"; the
                            // others keep their labels while disabled.
                            val label = when {
                                busy && punchKind == action.kind -> "Saving…"
                                else -> action.label
                            }
                            val buttonModifier = Modifier.weight(1f)
                            // Login and Logout are primary buttons; break punches are outlined
                            when (action.kind) {
                                1, 4 -> Button(
                                    onClick = { submitPunch(action.kind) },
                                    modifier = buttonModifier,
                                    enabled = enabled,
                                ) {
                                    Text(label, textAlign = TextAlign.Center, maxLines = 2)
                                }
                                else -> OutlinedButton(
                                    onClick = { submitPunch(action.kind) },
                                    modifier = buttonModifier,
                                    enabled = enabled,
                                ) {
                                    Text(label, textAlign = TextAlign.Center, maxLines = 2)
                                }
                            }
                        }
                        // With an odd number of actions, the spacer takes the second weight share
                        // so a lone button stays half width.
                        if (rowActions.size == 1) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }

            status?.let {
                Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            }
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }

            // Disabled while a punch is in flight. A failed reload sets error but leaves status as
            // it was.
            OutlinedButton(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        reload()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Refresh")
            }
        }
    }
}

/**
 * Fetches today's attendance and hands it to onOk. Any Exception is caught and turned into a
 * message for onErr, so callers never see a throw. Each caller decides whether success also clears
 * error.
 */
private suspend fun reloadToday(
    onOk: (AttendanceTodayDto) -> Unit,
    onErr: (String) -> Unit,
) {
    try {
        onOk(ApiClient.api.attendanceToday())
    } catch (e: Exception) {
        onErr(e.userMessage())
    }
}
