package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.HelpdeskMessageReq
import ph.melvilin.hris.employee.data.api.HelpdeskTicketDetailDto
import ph.melvilin.hris.employee.data.api.HelpdeskTicketDto
import ph.melvilin.hris.employee.data.api.UpdateStatusReq
import ph.melvilin.hris.employee.data.api.userMessage

// Helpdesk inbox for Admin / HRAdmin / HRStaff.

private val hrTicketStatuses = listOf(
    1 to "Open",
    2 to "In progress",
    3 to "Waiting on employee",
    4 to "Resolved",
    5 to "Closed",
    6 to "Cancelled")

/**
 * True when the caller is HRAdmin / HRStaff / Admin: trusts /me.role,
 * otherwise probes the HR-only ticket list.
 */
suspend fun detectHrHelpdeskAccess(): Boolean {
    // The role from /me is checked first. Any failure here is swallowed so the ticket-list probe
    // below still gets a chance.
    try {
        val dto = ApiClient.api.me()
        if (dto.role in setOf("Admin", "HRAdmin", "HRStaff")) return true
    } catch (e: Exception) {}
    // Only the HR ticket list is probed. Any exception, including a network failure, is treated as
    // no access.
    try {
        ApiClient.api.helpdeskTickets()
        return true
    } catch (e: Exception) {
        return false
    }
}

/** API status name for a numeric status code. */
private fun hrStatusApiName(code: Int): String = when (code) {
    // These API names differ from the labels in hrTicketStatuses (no spaces), so the two lists
    // must stay in step by code. An unknown code yields an empty name.
    1 -> "Open"
    2 -> "InProgress"
    3 -> "WaitingOnEmployee"
    4 -> "Resolved"
    5 -> "Closed"
    6 -> "Cancelled"
    else -> ""
}

/**
 * A null current status never matches, so no radio button is selected until the ticket has a
 * status. The comparison ignores case against the API name, not the display label.
 */
internal fun hrStatusMatches(current: String?, code: Int): Boolean =
    current.equals(hrStatusApiName(code), ignoreCase = true)

/**
 * Holds list ↔ detail state so the back button on a detail view returns to
 * the list rather than closing the module.
 */
@Composable
fun HelpdeskInboxScreen(
    innerPadding: PaddingValues = PaddingValues(0.dp),
    embedded: Boolean = true,
    onBack: (() -> Unit)? = null,
    onDetailClose: (() -> Unit)? = null,
    tabIndex: Int = 1,
    onTabChange: (Int) -> Unit = {}
) {
    // The selection lives here, not in the detail screen. Clearing it on back shows the list again
    // instead of leaving the module.
    var selectedTicketId by remember { mutableStateOf<Int?>(null) }

    if (selectedTicketId != null) {
        HelpdeskTicketDetailScreen(
            ticketId = selectedTicketId!!,
            onBack = { selectedTicketId = null },
            onAction = onDetailClose)
    } else {
        // The list screen leaves composition while a ticket is open, so its own state is created
        // again on return.
        HelpdeskTicketListScreen(
            innerPadding = innerPadding,
            embedded = embedded,
            onBack = onBack,
            onOpen = { id -> selectedTicketId = id },
            tabIndex = tabIndex,
            onTabChange = onTabChange)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HelpdeskTicketListScreen(
    innerPadding: PaddingValues,
    embedded: Boolean,
    onBack: (() -> Unit)?,
    onOpen: (Int) -> Unit,
    tabIndex: Int = 1,
    onTabChange: (Int) -> Unit = {}
) {
    var items by remember { mutableStateOf<List<HelpdeskTicketDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var includeClosed by remember { mutableStateOf(false) }

    suspend fun reload() {
        try {
            items = ApiClient.api.helpdeskTickets(includeClosed = includeClosed).items
            // The error is cleared only on success. After a failure the previously loaded items
            // stay on screen under the message.
            error = null
        } catch (e: Exception) {
            error = e.userMessage()
        }
    }

    // Keyed on includeClosed, so toggling the checkbox cancels any load in progress and fetches
    // again with the new filter.
    LaunchedEffect(includeClosed) { reload() }

    // Outer padding is applied only when embedded. Standalone, the screen draws its own top bar
    // and fills the window.
    Scaffold(
        modifier = Modifier.padding(if (embedded) innerPadding else PaddingValues(0.dp)),
        topBar = {
            if (!embedded) {
                TopAppBar(
                    title = { Text(ModuleId.HELPDESK_ITSM.label) },
                    navigationIcon = { IconButton(onClick = { onBack?.invoke() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } })
            }
        }
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            item {
                HrTabRow(
                    selectedIndex = tabIndex,
                    onTabSelected = onTabChange)
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Include closed tickets",
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f))
                    Checkbox(checked = includeClosed, onCheckedChange = { includeClosed = it })
                }
            }
            error?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error) } }
            // The empty-inbox text is suppressed while an error is showing, so a failed load is
            // not reported as "no tickets".
            if (items.isEmpty() && error == null) {
                item { Text("No tickets to triage.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // Keying rows by ticket id keeps each card's identity stable across reloads that
            // reorder or drop tickets.
            items(items, key = { it.id }) { t ->
                Card(Modifier.fillMaxWidth().clickable { onOpen(t.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text("#${t.id} ${t.subject}", fontWeight = FontWeight.SemiBold)
                        Text("${t.namedStatus} · ${t.categoryLabel} · ${t.priorityLabel}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HelpdeskTicketDetailScreen(
    ticketId: Int,
    onBack: () -> Unit,
    onAction: (() -> Unit)? = null
) {
    var detail by remember { mutableStateOf<HelpdeskTicketDetailDto?>(null) }
    var reply by remember { mutableStateOf("") }
    var internalNote by remember { mutableStateOf(false) }
    var statusMsg by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    suspend fun reload() {
        try {
            // On failure, detail keeps its previous value; on the first load it stays null and the
            // spinner remains.
            detail = ApiClient.api.helpdeskTicket(ticketId)
        } catch (e: Exception) {
            statusMsg = "Load failed: ${e.userMessage()}"
        }
    }

    // Keyed on ticketId, so opening a different ticket reloads its detail.
    LaunchedEffect(ticketId) { reload() }

    val d = detail
    // While detail is still null this is false. Closed and Cancelled tickets lock status changes
    // and the reply box.
    val terminal = d?.status in listOf("Closed", "Cancelled")

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(d?.let { "#${it.id} · ${it.subject}" } ?: "Ticket") },
            navigationIcon = { IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            if (d == null) {
                CircularProgressIndicator()
            } else {
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    item {
                        Text("Submitter: ${d.submitterName}")
                        Text("Status: ${d.namedStatus} · Category: ${d.categoryLabel} · Priority: ${d.priorityLabel}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        Spacer(Modifier.height(8.dp))
                        Text(d.body, fontSize = 13.sp)
                        Spacer(Modifier.height(8.dp))
                        // Message thread
                        d.messages.forEach { m ->
                            Card(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                                Column(Modifier.padding(8.dp)) {
                                    Text(
                                        "${m.authorName} · ${m.namedVisibility} · ${parseIsoInstant(m.createdUtc)}",
                                        fontSize = 12.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    Spacer(Modifier.height(4.dp))
                                    Text(m.body)
                                }
                            }
                        }
                        // Attachments
                        if (d.attachments.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            Text("Attachments", fontWeight = FontWeight.SemiBold)
                            d.attachments.forEach { a ->
                                Text("${a.fileName} (${a.contentType})",
                                    fontSize = 12.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }

                        // Status; the current one is selected.
                        Spacer(Modifier.height(12.dp))
                        Text("Status", fontWeight = FontWeight.SemiBold)
                        hrTicketStatuses.forEach { (code, label) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(hrStatusMatches(d.status, code),
                                    enabled = !terminal && !busy,
                                    onClick = { scope.launch {
                                        // busy disables every status radio and the Send button, so
                                        // a second tap cannot start another request while one is
                                        // in flight.
                                        busy = true
                                        try {
                                            ApiClient.api.setTicketStatus(ticketId,
                                                UpdateStatusReq(status = code))
                                            // The ticket is reloaded before onAction runs, so the
                                            // caller is notified only after a successful update
                                            // and the refreshed status is shown.
                                            statusMsg = "Status updated."; reload()
                                            onAction?.invoke()
                                        } catch (e: Exception) {
                                            statusMsg = "Update failed: ${e.userMessage()}"
                                        }
                                        // busy is reset after both success and failure. Otherwise
                                        // the controls would stay disabled after an error.
                                        busy = false
                                    } })
                                Text(label, fontSize = 12.sp)
                            }
                        }

                        // Reply / internal note
                        Spacer(Modifier.height(12.dp))
                        Text("Reply", fontWeight = FontWeight.SemiBold)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Visibility:", fontSize = 12.sp)
                            RadioButton(!internalNote, onClick = { internalNote = false })
                            Text("Public", fontSize = 12.sp, modifier = Modifier.padding(end = 12.dp))
                            RadioButton(internalNote, onClick = { internalNote = true })
                            Text("Internal note", fontSize = 12.sp)
                        }
                        // The message field is disabled on terminal tickets. Any text already
                        // typed is kept.
                        OutlinedTextField(reply, { reply = it }, enabled = !terminal,
                            label = { Text("Message") }, modifier = Modifier.fillMaxWidth(),
                            minLines = 3,
                            textStyle = androidx.compose.ui.text.TextStyle(fontSize = 13.sp))
                        // isNotBlank keeps whitespace-only messages from being posted.
                        Button(enabled = !terminal && !busy && reply.isNotBlank(),
                            onClick = { scope.launch {
                                busy = true
                                try {
                                    ApiClient.api.addTicketMessage(ticketId,
                                        HelpdeskMessageReq(body = reply, isInternal = internalNote))
                                    // The draft is cleared only after the post succeeds, so a
                                    // failed send keeps the typed text.
                                    reply = ""; statusMsg = "Reply posted."; reload()
                                } catch (e: Exception) { statusMsg = "Reply failed: ${e.userMessage()}" }
                                busy = false
                            } }) { Text("Send") }

                        if (statusMsg != null) { Spacer(Modifier.height(8.dp)); Text(statusMsg!!) }
                    }
                }
            }
        }
    }
}
