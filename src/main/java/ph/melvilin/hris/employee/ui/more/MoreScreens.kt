/*
 * Each screen keeps its data in remembered MutableState holders and loads it from ApiClient.api in
 * a LaunchedEffect(Unit) when it enters composition. A list holder that is null shows a spinner
 * and an empty one shows a "none" message; load failures mostly set the list to empty and put the
 * error in a status line. Actions set a busy marker before launching on the screen's coroutine
 * scope, write the server's message or the error into status, reload the list and clear the marker
 * in finally. Sub-views such as the broadcast form, a loan's schedule and the incident form are
 * chosen by state inside the same composable, and the back arrow leaves the sub-view first.
 * Training and approval rows are drawn by separate functions that receive the screen's holders as
 * parameters.
 */
package ph.melvilin.hris.employee.ui.more

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.AnnouncementDto
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ApprovalItemDto
import ph.melvilin.hris.employee.data.api.CreateAnnouncementRequest
import ph.melvilin.hris.employee.data.api.DeviceDto
import ph.melvilin.hris.employee.data.api.LoanDetailResponse
import ph.melvilin.hris.employee.data.api.LoanDto
import ph.melvilin.hris.employee.data.api.LoginHistoryDto
import ph.melvilin.hris.employee.data.api.OshIncidentDto
import ph.melvilin.hris.employee.data.api.OshReportRequest
import ph.melvilin.hris.employee.data.api.RejectBody
import ph.melvilin.hris.employee.data.api.TrainingDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.ui.components.OfflineBanner
import ph.melvilin.hris.employee.util.LocationHelper

// The screens of the More tab other than the profile: announcements (with broadcast), loans,
// training, OSH incidents, devices / login history and the approvals inbox.

@Composable
private fun BackButton(onBack: () -> Unit) {
    // The shared top-bar back arrow; each screen decides in its onBack whether it leaves a
    // sub-view or the screen itself.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/** Amounts in pesos with two decimals and grouping, e.g. "₱12,345.60"; null shows a dash. */
private fun peso(amount: Double?): String = amount?.let { "₱%,.2f".format(it) } ?: "—"

// ---- Announcements ---------------------------------------------------------------------------

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun AnnouncementsScreen(onBack: () -> Unit) {
    // The application object must be HrisApp, or this cast throws.
    val app = LocalContext.current.applicationContext as HrisApp
    // Used for acknowledge requests and for reloading after a broadcast; reload is a local suspend
    // function, so it can also run inside LaunchedEffect.
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<AnnouncementDto>?>(null) }
    // False until a live answer says otherwise, so the Broadcast action starts hidden.
    val canPublish = remember { mutableStateOf(false) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // Id of the announcement whose acknowledgement is in flight; while it is non-null, every
    // Acknowledge button is disabled and only the matching one reads Acknowledging….
    val busyId = remember { mutableStateOf<Int?>(null) }
    // While true, the whole screen is replaced by BroadcastScreen through the early return below.
    val broadcasting = remember { mutableStateOf(false) }

    // canPublish comes only with a live answer, whose list the offline store saves; when that fails,
    // the saved list is shown without it, so Broadcast stays hidden offline.
    suspend fun reload() {
        val result = app.offline.announcements { ApiClient.api.announcements().also { canPublish.value = it.canPublish }.items }
        // result.data replaces the list and result.offlineBanner is taken as is, so a null banner
        // clears one shown by an earlier reload.
        items.value = result.data
        offlineNote.value = result.offlineBanner
    }

    // Loads once when the screen enters composition; publishing and acknowledging call reload
    // again.
    LaunchedEffect(Unit) { reload() }

    // Returning here leaves the list Scaffold out of composition; BroadcastScreen's remembered
    // fields are dropped when it closes, so each opening starts with an empty form and audience 1.
    if (broadcasting.value) {
        BroadcastScreen(
            onBack = { broadcasting.value = false },
            onPublished = { msg ->
                broadcasting.value = false
                status.value = msg
                scope.launch { reload() }
            },
        )
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Announcements") },
                navigationIcon = { BackButton(onBack) },
                actions = {
                    if (canPublish.value) {
                        // Opens the form by flipping broadcasting; the list state stays remembered
                        // here in the meantime.
                        TextButton(onClick = { broadcasting.value = true }) { Text("Broadcast") }
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            offlineNote.value?.let { item { OfflineBanner(it) } }
            // status carries both acknowledgement outcomes and the message returned by a
            // broadcast.
            status.value?.let { item { Text(it, style = MaterialTheme.typography.bodySmall) } }
            val list = items.value
            // Three states: null until a reload has set it, empty after a load with no items,
            // otherwise one card per announcement keyed by id; LazyColumn requires those keys to
            // be unique.
            when {
                list == null -> item { CircularProgressIndicator() }
                list.isEmpty() -> item { Text("No announcements.") }
                else -> items(list, key = { it.id }) { a ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(a.title ?: "Announcement", style = MaterialTheme.typography.titleSmall)
                            // Null parts are dropped before joining, so with only publishedAt set
                            // there is no trailing separator.
                            Text(
                                listOfNotNull(a.publishedAt, a.audience).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The body arrives as HTML and is converted to styled text; a null
                            // body renders as empty text.
                            Text(AnnotatedString.fromHtml(a.bodyHtml.orEmpty()))
                            // When no acknowledgement is needed, neither label nor button shows;
                            // when it is needed and done, the label shows; when it is needed and
                            // not done, the button shows.
                            if (a.requiresAcknowledgement && a.acknowledged) {
                                Text("Acknowledged", style = MaterialTheme.typography.labelMedium)
                            } else if (a.requiresAcknowledgement) {
                                Button(
                                    onClick = {
                                        busyId.value = a.id
                                        scope.launch {
                                            try {
                                                // Acknowledge first, then set the status, then
                                                // reload so the card turns to Acknowledged; the
                                                // reload runs inside the same try, so an error from
                                                // it also lands in the catch below.
                                                ApiClient.api.ackAnnouncement(a.id)
                                                status.value = "Acknowledged: ${a.title ?: "announcement"}"
                                                reload()
                                            } catch (e: Exception) {
                                                status.value = "Could not acknowledge: ${e.userMessage()}"
                                            } finally {
                                                // Cleared in finally, so the buttons come back after
                                                // both success and failure.
                                                busyId.value = null
                                            }
                                        }
                                    },
                                    enabled = busyId.value == null,
                                ) {
                                    Text(if (busyId.value == a.id) "Acknowledging…" else "Acknowledge")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The form that publishes a new announcement; shown only to users whose list came with canPublish. */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun BroadcastScreen(onBack: () -> Unit, onPublished: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    // The audience is a number sent as is in the request: All employees sets 1 and My department
    // sets 2.
    val audience = remember { mutableStateOf(1) }
    val requiresAcknowledgement = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    // Disables Publish and switches its label while a request is in flight.
    val busy = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Broadcast") },
                navigationIcon = { BackButton(onBack) },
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
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Title") },
                singleLine = true,
            )
            OutlinedTextField(
                value = body.value,
                onValueChange = { body.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Message") },
                minLines = 4,
            )
            Text("Audience", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { audience.value = 1 }) {
                    // The bullet appears only when audience is exactly 1; any other value shows the plain
                    // label.
                    Text(text = if (audience.value == 1) "• All employees" else "All employees")
                }
                OutlinedButton(onClick = { audience.value = 2 }) {
                    Text(text = if (audience.value == 2) "• My department" else "My department")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = requiresAcknowledgement.value,
                    onCheckedChange = { requiresAcknowledgement.value = it },
                )
                Text("Requires acknowledgement")
            }
            // Only publish errors are shown here; a success leaves this form through onPublished.
            status.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = {
                    busy.value = true
                    scope.launch {
                        try {
                            // Title and body are trimmed before sending; the audience and the
                            // acknowledgement flag go as chosen.
                            val res = ApiClient.api.createAnnouncement(
                                CreateAnnouncementRequest(
                                    title = title.value.trim(),
                                    body = body.value.trim(),
                                    audience = audience.value,
                                    requiresAcknowledgement = requiresAcknowledgement.value,
                                ),
                            )
                            // res is read as a map; a message that is absent or not a String falls
                            // back to the fixed text, and onPublished hands it to the caller,
                            // which closes this form and reloads the list.
                            onPublished(res["message"] as? String ?: "Announcement published.")
                        } catch (e: Exception) {
                            status.value = "Could not publish: ${e.userMessage()}"
                        } finally {
                            // Reset after either outcome; after a success the caller has already
                            // asked for this form to close.
                            busy.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
            ) {
                Text(if (busy.value) "Publishing…" else "Publish")
            }
        }
    }
}

// ---- Loans -----------------------------------------------------------------------------------

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun LoansScreen(onBack: () -> Unit) {
    // Loaded once; on failure the list becomes empty, so "No loans." shows under the error.
    val loans = remember { mutableStateOf<List<LoanDto>?>(null) }
    // Null shows the loan list; a loan id switches the same screen to that loan's schedule.
    val openId = remember { mutableStateOf<Int?>(null) }
    val detail = remember { mutableStateOf<LoanDetailResponse?>(null) }
    // Shared by the list and detail views, so an error from a detail load stays visible after
    // going back until another loan is opened.
    val status = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        try {
            loans.value = ApiClient.api.loans().items
        } catch (e: Exception) {
            loans.value = emptyList()
            status.value = "Could not load loans: ${e.userMessage()}"
        }
    }
    // The detail is fetched each time a loan is opened; leaving it clears the selection only.
    LaunchedEffect(openId.value) {
        val id = openId.value ?: return@LaunchedEffect
        // Cleared first, so the spinner replaces the previous loan's schedule while this one
        // loads.
        detail.value = null
        try {
            detail.value = ApiClient.api.loanDetail(id)
        } catch (e: Exception) {
            // On failure detail stays null, so the detail view keeps its spinner under the error
            // line.
            status.value = "Could not load the loan: ${e.userMessage()}"
        }
    }

    // In detail view the title reads Loan schedule and the back arrow returns to the list, which
    // is not refetched; only from the list does the arrow leave the screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (openId.value == null) "Loans" else "Loan schedule") },
                navigationIcon = {
                    BackButton(onBack = { if (openId.value != null) openId.value = null else onBack() })
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            status.value?.let { item { Text(it, style = MaterialTheme.typography.bodySmall) } }
            if (openId.value == null) {
                val list = loans.value
                when {
                    list == null -> item { CircularProgressIndicator() }
                    list.isEmpty() -> item { Text("No loans.") }
                    else -> items(list, key = { it.id }) { loan ->
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // Clears an earlier error before opening, so a message left from
                                // the list or a previous detail does not show above the new one.
                                status.value = null
                                openId.value = loan.id
                            },
                        ) {
                            LoanSummary(loan)
                        }
                    }
                }
            } else {
                val d = detail.value
                if (d == null) {
                    item { CircularProgressIndicator() }
                } else {
                    // The detail response carries its own loan, so the header uses d.loan rather
                    // than the list entry.
                    item { Card(modifier = Modifier.fillMaxWidth()) { LoanSummary(d.loan) } }
                    item { Text("Schedule", style = MaterialTheme.typography.titleMedium) }
                    // Schedule rows have no key, so they are identified by position.
                    items(d.schedule) { s ->
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            // peso never returns null, so the payment part is always present:
                            // month 3, no due date and payment 1500.0 give "#3 · ₱1,500.00".
                            Text(
                                listOfNotNull(s.month?.let { "#$it" }, s.dueDate, peso(s.payment)).joinToString(" · "),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                "Principal ${peso(s.principalPortion)} · Interest ${peso(s.interestPortion)} · " +
                                    "Balance ${peso(s.balance)}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One loan's headline, status and amounts, used both for the cards in the list and as the header
 * of the schedule view.
 */
@Composable
private fun LoanSummary(loan: LoanDto) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Type and number are joined with nulls dropped; when both are null, the blank result
        // becomes the fallback, for example "Loan #12" for id 12.
        Text(
            listOfNotNull(loan.loanType, loan.loanNo).joinToString(" · ").ifBlank { "Loan #${loan.id}" },
            style = MaterialTheme.typography.titleSmall,
        )
        // The date range appears only with a start date; a null end date leaves the range open
        // after the dash.
        Text(
            listOfNotNull(loan.status, loan.startDate?.let { "$it – ${loan.endDate.orEmpty()}" }).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        // The rate suffix is added only when interestRate is not null; it is printed without
        // formatting, followed by a percent sign.
        Text("Principal ${peso(loan.principal)}" + (loan.interestRate?.let { " at $it%" } ?: ""))
        Text("Monthly amortization ${peso(loan.monthlyAmortization)}")
        Text("Remaining balance ${peso(loan.remainingBalance)}")
    }
}

// ---- Training --------------------------------------------------------------------------------

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun TrainingScreen(onBack: () -> Unit) {
    // Passed to every TrainingItemContent; enrolments launched on it belong to the screen's
    // composition, not the row's, so scrolling a row away does not cancel them.
    val scope = rememberCoroutineScope()
    // Elements may be null; they are filtered out where the list is drawn, not here.
    val programs = remember { mutableStateOf<List<TrainingDto?>?>(null) }
    val mine = remember { mutableStateOf<List<TrainingDto?>?>(null) }
    // The training id in string form while its enrolment runs; the button label compares against
    // the same toString form.
    val busyId = remember { mutableStateOf<String?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // 0 shows Programs with Enroll buttons, 1 shows My training as plain rows.
    val tab = remember { mutableStateOf(0) }

    LaunchedEffect(Unit) {
        try {
            // Loads programs, then mine, in sequence: if programs fails, both stay null and both
            // tabs keep their spinner; if only mine fails, Programs shows and My training keeps
            // spinning.
            reloadTraining(programs, mine)
        } catch (e: Exception) {
            status.value = "Could not load training: ${e.userMessage()}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Training") },
                navigationIcon = { BackButton(onBack) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The tab row is the first lazy item, so it scrolls away with the list.
            item {
                PrimaryTabRow(selectedTabIndex = tab.value) {
                    Tab(selected = tab.value == 0, onClick = { tab.value = 0 }, text = { Text("Programs") })
                    Tab(selected = tab.value == 1, onClick = { tab.value = 1 }, text = { Text("My training") })
                }
            }
            status.value?.let {
                item { Text(it, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall) }
            }
            // The same null check covers both tabs: null while loading or after a failed load,
            // otherwise the non-null entries of the selected tab's list.
            val list = (if (tab.value == 0) programs.value else mine.value)?.filterNotNull()
            when {
                list == null -> item { CircularProgressIndicator(Modifier.padding(16.dp)) }
                list.isEmpty() -> item {
                    Text(
                        if (tab.value == 0) "No open programs." else "You are not enrolled in any program.",
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
                // Index-based items, so TrainingItemContent receives the filtered list and an
                // index into it; the keys are the program ids.
                tab.value == 0 -> items(list.size, key = { list[it].id }) { index ->
                    TrainingItemContent(list, index, scope, busyId, status, programs, mine)
                }
                else -> items(list, key = { it.id }) { t ->
                    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
                        Text(t.title ?: "Program", style = MaterialTheme.typography.titleSmall)
                        // My training rows show fewer details than Programs: no type, venue or
                        // description.
                        Text(
                            listOfNotNull(t.status, t.provider, t.dateFrom, t.dateTo, t.totalHours?.let { "$it hrs" })
                                .joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One training row; the shared state holders are handed on to the enroll click handler.
 */
@Composable
private fun TrainingItemContent(
    items: List<TrainingDto>,
    index: Int,
    coroutineScope: CoroutineScope,
    busyIdState: MutableState<String?>,
    statusState: MutableState<String?>,
    programsState: MutableState<List<TrainingDto?>?>,
    mineState: MutableState<List<TrainingDto?>?>,
) {
    // The index must lie within items, or this throws.
    val t = items[index]
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(
            text = t.title ?: "Program",
            style = MaterialTheme.typography.titleSmall,
        )
        // Null fields are left out before joining, so a missing value leaves no stray
        // separator; status "Open" and totalHours 8 alone give "Open · 8 hrs".
        Text(
            text =
                listOfNotNull(
                    t.status,
                    t.type,
                    t.provider,
                    t.venue,
                    t.dateFrom,
                    t.dateTo,
                    t.totalHours?.let { "$it hrs" },
                ).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
        // Null or blank descriptions get no Text at all; this check is what makes the !! below
        // non-null.
        if (!t.description.isNullOrBlank()) {
            Text(
                text = t.description!!,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only one enrollment may be in progress at a time.
        Button(
            onClick = { enrollInTraining(t, coroutineScope, busyIdState, statusState, programsState, mineState) },
            modifier = Modifier.padding(top = 4.dp),
            enabled = busyIdState.value == null,
            content = { EnrollTrainingScreenButtonContent(t, busyIdState) },
        )
    }
}

/** Enrolls in [t], then reloads both lists; the server's answer (or its refusal) goes to [status]. */
private fun enrollInTraining(
    t: TrainingDto,
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    status: MutableState<String?>,
    programs: MutableState<List<TrainingDto?>?>,
    mine: MutableState<List<TrainingDto?>?>,
) {
    // Set before the coroutine starts, so every Enroll button is disabled at once; the string form
    // matches what EnrollTrainingScreenButtonContent compares.
    busyId.value = t.id.toString()
    scope.launch {
        try {
            // A map-shaped response; only its message entry is read.
            val res = ApiClient.api.trainingEnroll(t.id)
            // A message that is absent or not a String is replaced by a local one naming the
            // program, or "the program" when the title is null.
            status.value = res["message"] as? String ?: "Enrolled in ${t.title ?: "the program"}."
            // Reloading both lists lets the enrolled program appear under My training; an error in
            // the reload is reported through the catch below.
            reloadTraining(programs, mine)
        } catch (e: Exception) {
            status.value = "Enrolment failed: ${e.userMessage()}"
        } finally {
            busyId.value = null
        }
    }
}

@Composable
private fun EnrollTrainingScreenButtonContent(t: TrainingDto, busyId: MutableState<String?>) {
    // Only the row whose id matches busyId reads Enrolling…; the others stay Enroll but are
    // disabled.
    Text(if (busyId.value == t.id.toString()) "Enrolling…" else "Enroll")
}

private suspend fun reloadTraining(
    programs: MutableState<List<TrainingDto?>?>,
    mine: MutableState<List<TrainingDto?>?>,
) {
    // Sequential: if the programs call throws, the mine call is not made and the caller decides
    // how to report it.
    programs.value = ApiClient.api.trainingPrograms().items
    mine.value = ApiClient.api.trainingMine().items
}

// ---- OSH -------------------------------------------------------------------------------------

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun OshScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Runs the report coroutine; leaving the screen cancels it along with the screen's
    // composition.
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<OshIncidentDto>?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // While true, the screen shows the report form instead of the incident list.
    val reporting = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }

    // Defaults to today in yyyy-MM-dd form; the field is free text and is sent trimmed, as typed.
    val incidentDate = remember { mutableStateOf(LocalDate.now().toString()) }
    val location = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val injuryType = remember { mutableStateOf("") }
    // When true, submitting asks LocationHelper for a fix and refuses to send without one.
    val attachLocation = remember { mutableStateOf(false) }

    // The permission result is ignored: without access, currentFix returns null and the report
    // says so.
    val locPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { }

    suspend fun reload() {
        // Used again after a successful report; the initial load wraps it in its own try.
        items.value = ApiClient.api.oshItems().items
    }

    LaunchedEffect(Unit) {
        try {
            reload()
        } catch (e: Exception) {
            // A failed load leaves an empty list, so "No incidents reported." shows under the
            // error.
            items.value = emptyList()
            status.value = "Could not load incidents: ${e.userMessage()}"
        }
    }

    // Leaving the form through the back arrow keeps what was typed, because the form fields are
    // remembered by the screen, not by the form.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (reporting.value) "Report an incident" else "OSH incidents") },
                navigationIcon = {
                    BackButton(onBack = { if (reporting.value) reporting.value = false else onBack() })
                },
                actions = {
                    if (!reporting.value) {
                        // Clears the last message before opening the form, so the form starts
                        // without an old status.
                        TextButton(onClick = { status.value = null; reporting.value = true }) { Text("Report") }
                    }
                },
            )
        },
    ) { padding ->
        if (reporting.value) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = incidentDate.value,
                    onValueChange = { incidentDate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Incident date (yyyy-MM-dd)") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = location.value,
                    onValueChange = { location.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Location") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("What happened") },
                    minLines = 3,
                )
                OutlinedTextField(
                    value = injuryType.value,
                    onValueChange = { injuryType.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Injury type") },
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = attachLocation.value,
                        onCheckedChange = {
                            attachLocation.value = it
                            if (it && !LocationHelper.hasPermission(context)) {
                                // Ticking the box asks for fine and coarse location only when
                                // LocationHelper.hasPermission reports false; unticking never
                                // asks.
                                locPermission.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                    ),
                                )
                            }
                        },
                    )
                    Text("Attach my current location")
                }
                status.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Button(
                    onClick = {
                        busy.value = true
                        scope.launch {
                            try {
                                // A fix is requested only when the box is ticked; otherwise fix
                                // stays null and the coordinates below go as null.
                                val fix = if (attachLocation.value) LocationHelper.currentFix(context) else null
                                // Returning here still runs the finally block, so busy is reset.
                                if (attachLocation.value && fix == null) {
                                    // The form stays open with the box still ticked, so the user
                                    // can retry or untick it.
                                    status.value = "Could not get your location. Enable GPS, or untick \"Attach my current location\"."
                                    return@launch
                                }
                                // Optional fields that are blank after trimming go as null, so a
                                // location of only spaces is sent as no location.
                                val res = ApiClient.api.reportOsh(
                                    OshReportRequest(
                                        incidentDate = incidentDate.value.trim(),
                                        location = location.value.trim().ifBlank { null },
                                        description = description.value.trim(),
                                        injuryType = injuryType.value.trim().ifBlank { null },
                                        latitude = fix?.latitude,
                                        longitude = fix?.longitude,
                                        accuracyMeters = fix?.accuracyMeters,
                                    ),
                                )
                                // After success, every field but the date is cleared and the form
                                // closes; the date keeps its value for the next report.
                                location.value = ""
                                description.value = ""
                                injuryType.value = ""
                                attachLocation.value = false
                                reporting.value = false
                                // Set after leaving the form, so the message shows above the list.
                                status.value = res["message"] as? String ?: "Incident reported."
                                // The reload sits inside the same try, so an error there is
                                // reported through the catch below.
                                reload()
                            } catch (e: Exception) {
                                status.value = "Report failed: ${e.userMessage()}"
                            } finally {
                                busy.value = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value,
                ) {
                    Text(if (busy.value) "Sending…" else "Send report")
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Carries load errors and the success message from the last report.
                status.value?.let { item { Text(it, style = MaterialTheme.typography.bodySmall) } }
                val list = items.value
                when {
                    list == null -> item { CircularProgressIndicator() }
                    list.isEmpty() -> item { Text("No incidents reported.") }
                    else -> items(list, key = { it.id }) { incident ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                // Date and status are joined with nulls dropped, as are location
                                // and injury type below.
                                Text(
                                    listOfNotNull(incident.incidentDate, incident.status).joinToString(" · "),
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                Text(incident.description.orEmpty())
                                Text(
                                    listOfNotNull(incident.location, incident.injuryType).joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ---- Devices / login history -----------------------------------------------------------------

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun DevicesScreen(onBack: () -> Unit) {
    val devices = remember { mutableStateOf<List<DeviceDto>?>(null) }
    // Null until its own load ends; each list has its own spinner.
    val history = remember { mutableStateOf<List<LoginHistoryDto>?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // 0 shows devices, 1 shows the login history.
    val tab = remember { mutableStateOf(0) }

    // Each list loads on its own, so one failing still shows the other.
    LaunchedEffect(Unit) {
        try {
            // Devices load first, then history; the history request waits for the devices request
            // to finish or fail.
            devices.value = ApiClient.api.devices().items
        } catch (e: Exception) {
            devices.value = emptyList()
            status.value = "Could not load devices: ${e.userMessage()}"
        }
        try {
            history.value = ApiClient.api.loginHistory().items
        } catch (e: Exception) {
            history.value = emptyList()
            // status holds one message, so when both loads fail, the history error replaces the
            // devices one.
            status.value = "Could not load login history: ${e.userMessage()}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Devices / login history") },
                navigationIcon = { BackButton(onBack) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                PrimaryTabRow(selectedTabIndex = tab.value) {
                    Tab(selected = tab.value == 0, onClick = { tab.value = 0 }, text = { Text("Devices") })
                    Tab(selected = tab.value == 1, onClick = { tab.value = 1 }, text = { Text("Login history") })
                }
            }
            status.value?.let {
                item { Text(it, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.bodySmall) }
            }
            // Both lists are loaded regardless of the tab; switching only chooses which one is
            // drawn.
            if (tab.value == 0) {
                val list = devices.value
                when {
                    list == null -> item { CircularProgressIndicator(Modifier.padding(16.dp)) }
                    list.isEmpty() -> item { Text("No devices.", modifier = Modifier.padding(horizontal = 16.dp)) }
                    else -> items(list, key = { it.id }) { d ->
                        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                            // The heading uses the model, then the device id, then the numeric id
                            // as the last fallback.
                            Text(d.deviceModel ?: d.deviceId ?: "Device #${d.id}", style = MaterialTheme.typography.titleSmall)
                            // Trusted and Blocked are added only when their flag is true, so a
                            // device with neither flag and no versions or date shows an empty
                            // line.
                            Text(
                                listOfNotNull(
                                    d.osVersion?.let { "Android $it" },
                                    d.appVersion?.let { "app $it" },
                                    d.lastSeenAt?.let { "last seen $it" },
                                    "Trusted".takeIf { d.isTrusted },
                                    "Blocked".takeIf { d.isBlocked },
                                ).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            } else {
                val list = history.value
                when {
                    list == null -> item { CircularProgressIndicator(Modifier.padding(16.dp)) }
                    list.isEmpty() -> item { Text("No sign-ins recorded.", modifier = Modifier.padding(horizontal = 16.dp)) }
                    else -> items(list, key = { it.id }) { h ->
                        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                            // A failed attempt with no date gives just "Failed sign-in"; with a
                            // date it becomes "Failed sign-in · " followed by the date.
                            Text(
                                (if (h.success) "Signed in" else "Failed sign-in") + (h.createdDate?.let { " · $it" } ?: ""),
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // Null fields drop out; the out-of-area note appears only when
                            // geoOutOfBounds is true.
                            Text(
                                listOfNotNull(
                                    h.method,
                                    h.ipAddress,
                                    h.deviceId,
                                    h.failureReason,
                                    "Outside the allowed area".takeIf { h.geoOutOfBounds },
                                ).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ---- Approvals -------------------------------------------------------------------------------

// One approval entry, tagged with its kind.
private data class ApprovalRow(val kind: String, val item: ApprovalItemDto)

/** The inbox flattened in kind order; both certificate keys feed the "certificate" rows. */
private suspend fun loadApprovalRows(): List<ApprovalRow> {
    /**
     * One inbox call supplies every kind; a null group counts as empty through orEmpty.
     */
    val inbox = ApiClient.api.approvalsInbox()
    /**
     * The server's order is kept inside each group: two leave items, one under certificate and one
     * under certificates give four rows, in the order leave, leave, certificate, certificate.
     */
    return listOf(
        "leave" to inbox.leave.orEmpty(),
        "overtime" to inbox.overtime.orEmpty(),
        "travel" to inbox.travel.orEmpty(),
        "certificate" to inbox.certificate.orEmpty() + inbox.certificates.orEmpty(),
    ).flatMap { (kind, items) -> items.map { ApprovalRow(kind, it) } }
}

/**
 * Approves (a certificate: releases) or rejects [row], then reloads the inbox. Only leave and
 * certificate rejections carry a [reason]; the overtime and travel endpoints take none.
 */
private fun approvalsAct(
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    rows: MutableState<List<ApprovalRow>?>,
    row: ApprovalRow,
    approve: Boolean,
    reason: String? = null,
) {
    // The kind-id string matches rowId in ApprovalItemContent, so only that row shows Working…
    // while every row's buttons are disabled.
    busyId.value = row.kind + "-" + row.item.id
    scope.launch {
        try {
            val id = row.item.id
            // Any kind other than leave, overtime and travel goes to the certificate endpoints;
            // loadApprovalRows produces only these four kinds.
            val res = when (row.kind) {
                "leave" -> if (approve) ApiClient.api.approveLeave(id) else ApiClient.api.rejectLeave(id, RejectBody(reason))
                "overtime" -> if (approve) ApiClient.api.approveOvertime(id) else ApiClient.api.rejectOvertime(id)
                "travel" -> if (approve) ApiClient.api.approveTravel(id) else ApiClient.api.rejectTravel(id)
                else -> if (approve) ApiClient.api.releaseCertificate(id) else ApiClient.api.rejectCertificate(id, RejectBody(reason))
            }
            // A message that is absent or not a String falls back to "Approved." or "Rejected.".
            message.value = res["message"] as? String ?: if (approve) "Approved." else "Rejected."
            // The inbox is reloaded, so the decided item drops out if the server no longer lists
            // it; an error from this reload is also reported in the catch.
            rows.value = loadApprovalRows()
        } catch (e: Exception) {
            // Errors replace the message line, and the rows stay as they were.
            message.value = e.userMessage()
        } finally {
            busyId.value = null
        }
    }
}

/**
 * Inbox of leave, overtime, travel and certificate requests, with Approve (Release for
 * certificates) and Reject on each row; leave and certificate rejections go through a reason
 * dialog.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ApprovalsScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kind and id of the row being decided, in the same kind-id form as rowId, or null when idle.
    val busyId = remember { mutableStateOf<String?>(null) }
    // One message line for load errors and for the outcome of the last approve or reject.
    val message = remember { mutableStateOf<String?>(null) }
    // Null until the first load ends; replaced wholesale after each decision.
    val rows = remember { mutableStateOf<List<ApprovalRow>?>(null) }
    // Text of the reason dialog; ApprovalRejectAction clears it each time a dialog opens.
    val rejectReason = remember { mutableStateOf("") }
    // A non-null row shows the reason dialog for it; confirming clears it before starting the
    // rejection, and cancelling or dismissing just clears it.
    val rejectTarget = remember { mutableStateOf<ApprovalRow?>(null) }

    LaunchedEffect(Unit) {
        try {
            rows.value = loadApprovalRows()
        } catch (e: Exception) {
            rows.value = emptyList()
            // A failed load shows the empty-inbox text under the error.
            message.value = "Could not load approvals: ${e.userMessage()}"
        }
    }

    // The reason prompt of a leave or certificate rejection.
    rejectTarget.value?.let { target ->
        AlertDialog(
            onDismissRequest = { rejectTarget.value = null },
            title = { Text("Reject ${target.kind} #${target.item.id}") },
            text = {
                OutlinedTextField(
                    value = rejectReason.value,
                    onValueChange = { rejectReason.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Reason") },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        rejectTarget.value = null
                        approvalsAct(scope, busyId, message, rows, target, approve = false, reason = rejectReason.value.trim())
                    },
                ) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(onClick = { rejectTarget.value = null }) { Text("Cancel") }
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Approvals") },
                navigationIcon = { BackButton(onBack) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            message.value?.let { item { Text(it, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall) } }
            val list = rows.value
            when {
                list == null -> item { CircularProgressIndicator(Modifier.padding(8.dp)) }
                list.isEmpty() -> item { Text("Nothing waits for your approval.", modifier = Modifier.padding(8.dp)) }
                else -> items(list.size, key = { list[it].kind + "-" + list[it].item.id }) { index ->
                    ApprovalItemContent(list, index, scope, busyId, message, rows, rejectReason, rejectTarget)
                }
            }
        }
    }
}

/**
 * One inbox row: a heading, a details line and the two action buttons, both disabled while any row
 * is being decided.
 */
@Composable
private fun ApprovalItemContent(
    items: List<ApprovalRow>,
    index: Int,
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    rows: MutableState<List<ApprovalRow>?>,
    rejectReason: MutableState<String>,
    rejectTarget: MutableState<ApprovalRow?>,
) {
    // The index comes from items(list.size) over the same list, so it is within range.
    val row = items[index]
    // Kind is part of the id, so rows of different kinds sharing an item id stay distinct,
    // e.g. "leave-7" and "certificate-7".
    val rowId = row.kind + "-" + row.item.id
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Without a summary, the heading falls back to kind and id, for example "leave #7".
        Text(
            text = row.item.summary ?: (row.kind + " #" + row.item.id),
            style = MaterialTheme.typography.titleSmall
        )
        // Employee name, kind and status are joined with nulls dropped; kind is always present.
        Text(
            text = listOfNotNull(row.item.employeeName, row.kind, row.item.status).joinToString(
                " · "
            ),
            style = MaterialTheme.typography.bodySmall
        )
        Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The handler is rebuilt only when scope or row changes.
            Button(
                onClick = remember(scope, row) { ApprovalPrimaryAction(row, scope, busyId, message, rows) },
                enabled = busyId.value == null
            ) {
                // The label needs rowId to tell whether this row is the one being decided.
                ApprovalButtonContent(rowId, row, busyId)
            }
            OutlinedButton(
                onClick = remember(row, scope) {
                    // Keyed on row and scope; the other holders are the screen's remembered
                    // objects, the same on every recomposition, so the remembered handler still
                    // reads and writes current state.
                    ApprovalRejectAction(
                        row, rejectReason, rejectTarget, scope, busyId, message, rows
                    )
                },
                enabled = busyId.value == null,
            ) {
                Text("Reject")
            }
        }
    }
}

/** Approve click handler for one row (a certificate is released). */
private fun ApprovalPrimaryAction(
    row: ApprovalRow,
    scope: CoroutineScope,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    rows: MutableState<List<ApprovalRow>?>,
): () -> Unit = { approvalsAct(scope, busyId, message, rows, row, approve = true) }

/**
 * Reject click handler for one approval row, held as one instance per row through remember.
 */
private class ApprovalRejectAction(
    private val row: ApprovalRow,
    private val rejectReason: MutableState<String>,
    private val rejectTarget: MutableState<ApprovalRow?>,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val message: MutableState<String?>,
    private val rows: MutableState<List<ApprovalRow>?>,
) : () -> Unit {
    /**
     * Runs on a Reject tap; ApprovalsScreen draws the dialog itself while rejectTarget is set.
     */
    override operator fun invoke() {
        // Leave and certificate rejections ask for a reason first; other kinds are rejected directly.
        if (row.kind == "leave" || row.kind == "certificate") {
            // The reason is cleared before the target is set, so text typed for an earlier row
            // never carries over into this row's prompt.
            rejectReason.value = ""
            rejectTarget.value = row
        } else {
            approvalsAct(scope, busyId, message, rows, row, approve = false)
        }
    }
}

/** The primary button's label: progress while this row is being decided; a certificate is released. */
@Composable
private fun ApprovalButtonContent(rowId: String, row: ApprovalRow, busyId: MutableState<String?>) {
    Text(
        when {
            // Working… takes precedence, so a certificate being released reads Working… rather
            // than Release.
            busyId.value == rowId -> "Working…"
            row.kind == "certificate" -> "Release"
            else -> "Approve"
        },
    )
}
