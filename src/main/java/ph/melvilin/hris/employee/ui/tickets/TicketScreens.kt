@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package ph.melvilin.hris.employee.ui.tickets

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.TicketDetailDto
import ph.melvilin.hris.employee.data.api.TicketDto
import kotlinx.coroutines.launch

/**
 * Both option lists are indexed as `id - 1` when a ticket is created, so entries must stay in
 * ascending id order starting at 1 with no gaps. Reordering or removing one would submit the wrong
 * id or throw IndexOutOfBoundsException.
 */
internal val categories = listOf(
    CategoryOpt(1, "Complaint"),
    CategoryOpt(2, "Inquiry"),
    CategoryOpt(3, "Suggestion"),
    CategoryOpt(4, "Facility"),
    CategoryOpt(5, "Payroll"),
    CategoryOpt(6, "Benefits"),
    CategoryOpt(7, "Attendance"),
    CategoryOpt(8, "Other"),
)

/**
 * Same rule as categories: the priority with id N must sit at index N - 1.
 */
internal val priorities = listOf(
    CategoryOpt(1, "Low"),
    CategoryOpt(2, "Normal"),
    CategoryOpt(3, "High"),
    CategoryOpt(4, "Urgent"),
)

@Composable
fun TicketsHub(
    values: PaddingValues = PaddingValues(0.dp),
    embedded: Boolean = true,
    onBack: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
) {
    // Holds the ticket id whose detail is open; null means no detail is shown.
    var selected by remember { mutableStateOf<Int?>(null) }
    var creating by remember { mutableStateOf(false) }
    var tab by remember { mutableIntStateOf(0) }
    var helpdesk by remember { mutableStateOf(false) }
    // Runs once when the hub enters composition. Until it returns, helpdesk stays false, so the
    // inbox tabs are hidden and tab 1 falls through to the plain list.
    LaunchedEffect(Unit) { helpdesk = detectHrHelpdeskAccess() }

    when {
        // The branch order sets precedence: the helpdesk inbox wins over the create form, and the
        // create form wins over an open detail. The inbox gets the tab setter so it can switch
        // back to tab 0.
        tab == 1 && helpdesk -> HelpdeskInboxScreen(
            values,
            embedded,
            onBack,
            onDone,
            tab,
            { tab = it },
        )
        // After a successful create, the form closes and the new ticket's detail opens in its
        // place.
        creating -> CreateTicketScreen(
            onBack = { creating = false },
            onCreated = { id ->
                creating = false
                selected = id
            },
        )
        selected != null -> TicketDetailScreen(
            ticketId = selected!!,
            onBack = { selected = null },
            onDone = onDone,
        )
        else -> TicketListScreen(
            values = values,
            embedded = embedded,
            onBack = onBack,
            onOpen = { selected = it },
            onCreate = { creating = true },
            hrInbox = helpdesk,
            tabIndex = tab,
            onTabChange = { tab = it },
        )
    }
}

@Composable
private fun TicketListScreen(
    values: PaddingValues,
    embedded: Boolean,
    onBack: (() -> Unit)?,
    onOpen: (Int) -> Unit,
    onCreate: () -> Unit,
    hrInbox: Boolean = false,
    tabIndex: Int = 0,
    onTabChange: (Int) -> Unit = {},
) {
    // Assumes the application class is HrisApp; any other application object throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as HrisApp
    var tickets by remember { mutableStateOf<List<TicketDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var offlineBanner by remember { mutableStateOf<String?>(null) }
    // Loads once per entry into composition. If cached data comes back, the list shows it together
    // with the offline banner instead of an error.
    LaunchedEffect(Unit) {
        val r = app.offline.tickets()
        tickets = r.data
        offlineBanner = r.offlineBanner
        // Only surface the network error when there is nothing to show from a cache.
        error = if (!r.fromCache && r.data.isEmpty()) r.networkError else if (r.data.isEmpty() && r.networkError != null && r.syncedAtEpochMs == null) r.networkError else null
    }
    Scaffold(
        modifier = Modifier.padding(if (embedded) values else PaddingValues(0.dp)),
        topBar = {
            if (!embedded) {
                TopAppBar(
                    title = { Text("Tickets") },
                    navigationIcon = { IconButton(onClick = { onBack?.invoke() }) { BackIcon() } },
                )
            }
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onCreate) { Text("+") }
        },
    ) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (hrInbox) item { InboxTabs(tabIndex, onTabChange) }
            offlineBanner?.let { item { OfflineNote(it) } }
            error?.let { item { ErrorNote(it) } }
            // The empty placeholder appears only without an error, so an error and "no tickets"
            // never show together.
            if (tickets.isEmpty() && error == null) {
                item { EmptyTickets() }
            }
            // Keys are ticket ids, and LazyColumn throws on duplicate keys, so every id in the
            // list must be unique.
            items(tickets, key = { it.id }) { t ->
                TicketListItem(t, onOpen)
            }
        }
    }
}

@Composable
private fun CreateTicketScreen(onBack: () -> Unit, onCreated: (Int) -> Unit) {
    val app = LocalContext.current.applicationContext as HrisApp
    // Both selectors start at id 2, which is "Inquiry" and "Normal" in the option lists.
    var categoryId by remember { mutableIntStateOf(2) }
    var priority by remember { mutableIntStateOf(2) }
    var subject by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = { TopAppBar(title = { Text("New Ticket") }, navigationIcon = { IconButton(onClick = onBack) { BackIcon() } }) },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Category", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CategoryChips(categoryId) { categoryId = it }
            }
            Text("Priority", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PriorityChips(priority) { priority = it }
            }
            OutlinedTextField(subject, { subject = it }, label = { Text("Subject") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(description, { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth(), minLines = 4)
            error?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // busy is set before the coroutine starts, and the enabled check reads it, so a second
            // tap cannot submit twice.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        app.offline.createTicket(
                            subject = subject,
                            description = description,
                            categoryId = categories[categoryId - 1].id,
                            priorityId = priorities[priority - 1].id,
                        ).fold(
                            { onCreated(it) },
                            { error = it.message },
                        )
                        // Reset after either outcome. On failure the form stays filled and shows
                        // the error message.
                        busy = false
                    }
                },
                enabled = !busy && subject.isNotBlank() && description.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "Submitting…" else "Submit") }
        }
    }
}

@Composable
private fun TicketDetailScreen(ticketId: Int, onBack: () -> Unit, onDone: (() -> Unit)? = null) {
    var detail by remember { mutableStateOf<TicketDetailDto?>(null) }
    var replyText by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var offlineBanner by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp

    // Reports a failure only when nothing at all could be loaded. A successful load does not clear
    // status, so messages set by earlier actions stay visible.
    suspend fun reload() {
        val r = app.offline.ticketDetail(ticketId)
        detail = r.data
        offlineBanner = r.offlineBanner
        if (r.data == null && r.networkError != null) {
            status = "Load failed: ${r.networkError}"
        }
    }

    // GetContent gives null when the picker is cancelled, and in that case nothing happens.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            busy = true
            scope.launch {
                status = null
                // The upload and the refresh share one runCatching, so a failure in either ends up
                // in status, and busy is always reset afterwards.
                runCatching {
                    uploadTicketAttachmentUri(context, ticketId, uri)
                    reload()
                }.onFailure { status = it.message ?: "Upload failed" }
                busy = false
            }
        }
    }

    // Keyed on ticketId, so the detail reloads whenever a different ticket is shown.
    LaunchedEffect(ticketId) { reload() }

    val d = detail
    // Closed, Cancelled and Resolved tickets hide the attach, reply, escalate and feedback
    // controls.
    val canAct = d?.status !in listOf("Closed", "Cancelled", "Resolved")
    val isOpen = d?.status == "Open"

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(d?.ticketNo ?: "…") },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
            )
        },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            offlineBanner?.let { OfflineNote(it) }
            if (d == null && status == null) CircularProgressIndicator()
            // Everything down to the status line sits inside this block, including the later
            // canAct sections, so those controls appear only once a detail has loaded.
            if (d != null) {
                Text(d.subject, style = MaterialTheme.typography.titleMedium)
                Text("Status: ${d.status} · ${d.priority}", style = MaterialTheme.typography.bodySmall)
                Text(d.description)

                Text("Conversation", style = MaterialTheme.typography.titleSmall)
                d.replies.forEach { r ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                buildString {
                                    // Any authorType other than "employee" is labelled as support.
                                    append(if (r.authorType == "employee") "You" else "Support")
                                    append(" · ")
                                    // Shows the first ten characters of the timestamp, and a dash
                                    // when it is missing.
                                    append(r.createdAt?.take(10) ?: "—")
                                    if (r.immutableReviewed) {
                                        append(" · checked")
                                        r.reviewedAt?.take(10)?.let { append(" $it") }
                                    }
                                },
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Replies with a blank message are shown as attachment-only.
                            Text(r.message.ifBlank { "(attachment)" })
                            if (r.attachments.isNotEmpty()) {
                                r.attachments.forEach { a ->
                                    Text(
                                        "📎 ${a.filename}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.primary,
                                    )
                                }
                            }
                        }
                    }
                }

                if (canAct) {
                    OutlinedButton(
                        enabled = !busy,
                        onClick = { pickFile.launch("*/*") },
                    ) { Text("Attach file") }
                }
            // A single busy flag is shared by attach, reply, escalate and feedback, so one running
            // action disables all the others.
            if (canAct) {
                OutlinedTextField(
                    replyText,
                    { replyText = it },
                    label = { Text("Reply") },
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(
                    enabled = !busy && replyText.isNotBlank(),
                    onClick = {
                        status = null
                        busy = true
                        scope.launch {
                            // The draft is cleared only on success, so a failed reply keeps the
                            // typed text.
                            app.offline.replyTicket(ticketId, replyText).fold(
                                { replyText = ""; reload() },
                                { status = "Reply: ${it.message}" },
                            )
                            busy = false
                        }
                    },
                ) { Text("Send reply") }
            }
            if (canAct) {
                // remember(ticketId) resets these fields when a different ticket is shown. Because
                // they are remembered inside if (canAct), they are also discarded whenever the
                // ticket stops being actionable.
                var escalateReason by remember(ticketId) { mutableStateOf("") }
                // Starts at 5 and is sent unchanged with both feedback actions.
                var feedbackStars by remember(ticketId) { mutableIntStateOf(5) }
                var feedbackComment by remember(ticketId) { mutableStateOf("") }

                // Escalation is offered only while the status is exactly "Open".
                if (isOpen) {
                    OutlinedTextField(
                        escalateReason,
                        { escalateReason = it },
                        label = { Text("Escalation reason") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Button(
                        enabled = !busy && escalateReason.isNotBlank(),
                        onClick = {
                            status = null
                            busy = true
                            scope.launch {
                                app.offline.escalateTicket(ticketId, escalateReason).fold(
                                    {
                                        escalateReason = ""
                                        // Set before the reload, which leaves status alone on
                                        // success, so the confirmation stays on screen.
                                        status = "Escalated to HR inbox"
                                        reload()
                                    },
                                    { status = "Escalate: ${it.message}" },
                                )
                                busy = false
                            }
                        },
                    ) { Text("Escalate to HR") }
                }

                if (canFeedback(d.status)) {
                    Text("Resolution feedback", style = MaterialTheme.typography.labelMedium)
                    Text("$feedbackStars", style = MaterialTheme.typography.titleMedium)
                    OutlinedTextField(
                        feedbackComment,
                        { feedbackComment = it },
                        label = { Text("Comment") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(
                            enabled = !busy,
                            onClick = {
                                status = null
                                busy = true
                                scope.launch {
                                    // "new_answer" and "accept" are the two action values sent for
                                    // feedback. Both leave through onDone on success instead of
                                    // reloading.
                                    app.offline.submitTicketFeedback(
                                        ticketId,
                                        "new_answer",
                                        feedbackStars,
                                        feedbackComment,
                                    ).fold(
                                        {
                                            status = "Feedback submitted"
                                            onDone?.invoke()
                                        },
                                        { status = "Feedback: ${it.message}" },
                                    )
                                    busy = false
                                }
                            },
                        ) { Text("Request new answer") }
                        Button(
                            enabled = !busy,
                            onClick = {
                                status = null
                                busy = true
                                scope.launch {
                                    app.offline.submitTicketFeedback(
                                        ticketId,
                                        "accept",
                                        feedbackStars,
                                        feedbackComment,
                                    ).fold(
                                        {
                                            status = "Ticket closed"
                                            onDone?.invoke()
                                        },
                                        { status = "Feedback: ${it.message}" },
                                    )
                                    busy = false
                                }
                            },
                        ) { Text("Accept resolution") }
                    }
                }
            }
            status?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}
