/*
 * Compose screens for an HR helpdesk inbox: an access check, a ticket list and a ticket detail
 * view with status changes and replies. HelpdeskInboxScreen holds the selected ticket id and shows
 * either the list or the detail for that id. The list loads tickets through ApiClient and reloads
 * whenever the include-closed checkbox changes. The detail screen creates remembered MutableState
 * holders and passes them to HelpdeskTicketDetailContent. Its click handlers launch coroutines
 * that write refreshed data and messages back into those holders, so the detail screen recomposes
 * with the new values. One shared busy flag makes the status chips, the reply button and the
 * attachment items wait while any request is running.
 */
package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.HelpdeskMessageDto
import ph.melvilin.hris.employee.data.api.HelpdeskMessageRequest
import ph.melvilin.hris.employee.data.api.HelpdeskStatusRequest
import ph.melvilin.hris.employee.data.api.HelpdeskTicketDetailDto
import ph.melvilin.hris.employee.data.api.HelpdeskTicketDto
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
    // The /me lookup is tried first; an exception or a role outside the three names falls through
    // to the probe below instead of returning false.
    try {
        val dto = ApiClient.api.me()
        if (dto.role in setOf("Admin", "HRAdmin", "HRStaff")) return true
    } catch (e: Exception) {}
    // The probe grants access if the HR ticket list call succeeds, and any exception from it means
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
    // Codes 1 to 6 match the numbers paired with labels in hrTicketStatuses, so each chip's code
    // maps to the status name the API reports.
    1 -> "Open"
    2 -> "InProgress"
    3 -> "WaitingOnEmployee"
    4 -> "Resolved"
    5 -> "Closed"
    6 -> "Cancelled"
    else -> ""
}

/**
 * The comparison ignores case, so a current status of "inprogress" matches code 2. A null current
 * status matches none of codes 1 to 6.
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
    onTabChange: (Int) -> Unit = {},
    onOpenPdf: () -> Unit = {},
) {
    // Null means the list is showing, and a ticket id means its detail is showing. Setting it back
    // to null from the detail's back button returns to the list.
    var selectedTicketId by remember { mutableStateOf<Int?>(null) }

    if (selectedTicketId != null) {
        // The outer padding is applied only in embedded mode. The !! holds because this branch
        // runs only when the id is non-null.
        Box(Modifier.padding(if (embedded) innerPadding else PaddingValues(0.dp))) { HelpdeskTicketDetailScreen(
            ticketId = selectedTicketId!!,
            onBack = { selectedTicketId = null },
            onOpenPdf = onOpenPdf,
            onAction = onDetailClose) }
    } else {
        // Opening a card only records the id; the next recomposition switches to the detail branch
        // above.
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
    // These states are remembered, so they survive recomposition, and reload() writes into them.
    var items by remember { mutableStateOf<List<HelpdeskTicketDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var includeClosed by remember { mutableStateOf(false) }

    // A successful load replaces the list and clears any earlier error. A failed load keeps the
    // previous items and sets an error message.
    suspend fun reload() {
        try {
            items = ApiClient.api.helpdeskTickets(includeClosed = includeClosed).items
            error = null
        } catch (e: Exception) {
            error = e.userMessage()
        }
    }

    // Keyed on includeClosed, so the effect runs on first composition and again after each
    // checkbox toggle, cancelling any load still in flight.
    LaunchedEffect(includeClosed) { reload() }

    // In embedded mode the caller's padding is applied and no top bar is drawn. Standalone mode
    // draws its own bar with a back button, which does nothing when onBack is null.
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
            // Toggling this checkbox changes includeClosed, which restarts the LaunchedEffect
            // above and refetches.
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Include closed tickets",
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f))
                    Checkbox(checked = includeClosed, onCheckedChange = { includeClosed = it })
                }
            }
            // An error row appears above the tickets while leaving any previously loaded items
            // visible.
            error?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error) } }
            // The empty message is shown only when there is no error, so a failed first load shows
            // the error alone.
            if (items.isEmpty() && error == null) {
                item { Text("No tickets to triage.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // Items are keyed by ticket id, which lazy lists require to be unique, so each ticket
            // id may appear only once.
            items(items, key = { it.id }) { t ->
                Card(Modifier.fillMaxWidth().clickable { onOpen(t.id) }) {
                    Column(Modifier.padding(12.dp)) {
                        Text("#${t.id} ${t.subject}", fontWeight = FontWeight.SemiBold)
                        Text("${t.status} · ${t.category} · ${t.priority}",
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
    onOpenPdf: () -> Unit = {},
    onAction: (() -> Unit)? = null
) {
    // The states are handed to HelpdeskTicketDetailContent; the delegates read and write them.
    val detailState = remember { mutableStateOf<HelpdeskTicketDetailDto?>(null) }
    // The delegate lets reload() assign detail directly while detailState itself is passed down
    // for the content to update.
    var detail by detailState
    val replyState = remember { mutableStateOf("") }
    val internalNoteState = remember { mutableStateOf(false) }
    val statusState = remember { mutableStateOf<String?>(null) }
    var statusMsg by statusState
    val busyState = remember { mutableStateOf(false) }
    // The scope is tied to this composable, so replies or status changes in flight are cancelled
    // when the detail screen leaves composition.
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current

    suspend fun reload() {
        try {
            // On failure, detail keeps its previous value; on the first load it stays null and the
            // load failure replaces the loading text.
            detail = ApiClient.api.helpdeskTicket(ticketId)
        } catch (e: Exception) {
            // A load failure is shown through the same status message used for action results.
            statusMsg = "Load failed: ${e.userMessage()}"
        }
    }

    // The fetch reruns only when ticketId changes, not on every recomposition.
    LaunchedEffect(ticketId) { reload() }

    val d = detail
    // The comparison is exact and case-sensitive. A ticket whose status is "Closed" or "Cancelled"
    // hides the status chips and the reply area. While detail is null, terminal is false.
    val terminal = d?.status in listOf("Closed", "Cancelled")

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(d?.let { "#${it.id} · ${it.subject}" } ?: "Ticket") },
            navigationIcon = { IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
        )
    }) { padding ->
        HelpdeskTicketDetailContent(
            d, terminal, onOpenPdf, scope, ctx, ticketId, statusState, busyState, detailState,
            internalNoteState, replyState, onAction,
        )(padding)
    }
}

@Composable
private fun MessageItem(message: HelpdeskMessageDto) {
    Card(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Column(Modifier.padding(8.dp)) {
            // The timestamp keeps its first 16 characters, which for an ISO-style value is the
            // date plus hours and minutes, with 'T' swapped for a space.
            Text(
                "${message.author} · ${if (message.isInternal) "Internal note" else "Public"} · ${message.createdDate?.take(16)?.replace('T', ' ')}",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(4.dp))
            Text(message.body.orEmpty())
        }
    }
}

/** The inbox's title when it stands on its own. */
enum class ModuleId(val label: String) {
    HELPDESK_ITSM("HR helpdesk"),
}

/**
 * Receives a read-only snapshot (dto, closed) used for drawing, plus shared state holders that its
 * handlers write. A write to detail makes the owning screen recompose and build a fresh instance
 * with the new snapshot.
 */
class HelpdeskTicketDetailContent(
    private val dto: HelpdeskTicketDetailDto?,
    private val closed: Boolean,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val ticketId: Int,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val detail: MutableState<HelpdeskTicketDetailDto?>,
    private val internalNote: MutableState<Boolean>,
    private val reply: MutableState<String>,
    private val onAction: (() -> Unit)? = null,
) {

    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            val d = dto
            // Until a ticket has loaded, the status message stands in for the body. For example, a
            // failed first load shows "Load failed: …" instead of "Loading…".
            if (d == null) {
                val st = status.value
                Text(text = st ?: "Loading\u2026")
            } else {
                Text(
                    text = d.subject ?: "",
                    style = MaterialTheme.typography.titleMedium,
                )
                // Null fields are dropped before joining. A ticket with status "Open", no
                // category, priority "High" and a requester gives "Open · High · From
                // <requester>".
                val meta = listOf(
                    d.status,
                    d.category,
                    d.priority,
                    if (d.requesterName != null) "From ${d.requesterName}" else null,
                    d.department,
                ).filterNotNull().joinToString(" \u00b7 ")
                Text(
                    text = meta,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                if (!d.description.isNullOrBlank()) {
                    Text(text = d.description!!, modifier = Modifier.padding(bottom = 8.dp))
                }
                if (d.assignedTo != null) {
                    Text(
                        text = "Assigned: ${d.assignedTo}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Status chips are offered only for tickets that are not closed or cancelled.
                if (!closed) {
                    Text(text = "Status", style = MaterialTheme.typography.labelLarge)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(vertical = 8.dp),
                    ) {
                        hrTicketStatuses.forEach { (code, label) ->
                            FilterChip(
                                selected = hrStatusMatches(d.status, code),
                                onClick = {
                                    if (!busy.value && ticketId > 0) {
                                        busy.value = true
                                        // The old message is cleared so that only this request's
                                        // outcome is shown.
                                        status.value = null
                                        scope.launch {
                                            try {
                                                // The ticket is refetched after the change so the
                                                // chips and thread reflect the server's state. If
                                                // the refetch throws, the change may already have
                                                // been applied, but "Update failed" is still shown.
                                                ApiClient.api.helpdeskChangeStatus(ticketId,
                                                    HelpdeskStatusRequest(status = code))
                                                val refreshed = ApiClient.api.helpdeskTicket(ticketId)
                                                detail.value = refreshed
                                                status.value = "Status updated to $label."
                                                // onAction runs only after both calls succeed, never
                                                // on failure.
                                                onAction?.invoke()
                                            } catch (e: Exception) {
                                                status.value = "Update failed: ${e.userMessage()}"
                                            } finally {
                                                // finally resets busy on success, failure or
                                                // coroutine cancellation, so the controls are
                                                // enabled again.
                                                busy.value = false
                                            }
                                        }
                                    }
                                },
                                enabled = !busy.value,
                                label = { Text(label) },
                            )
                        }
                    }
                }
                Text(text = "Thread", style = MaterialTheme.typography.labelLarge)
                // weight(1f) gives the lazy list a bounded height from the space left in the
                // column, which keeps the status text and reply area visible below it.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.weight(1f).padding(vertical = 8.dp),
                ) {
                    val messages = d.messages
                    items(
                        count = messages.size,
                        key = { index -> messages[index].id ?: messages[index].hashCode() },
                    ) { index ->
                        MessageItem(message = messages[index])
                    }
                    // Attachments are appended to the same scrolling list after the messages, with
                    // a heading only when at least one exists.
                    if (d.attachments.isNotEmpty()) {
                        item {
                            Text(text = "Attachments", style = MaterialTheme.typography.labelMedium)
                        }
                        val attachments = d.attachments
                        items(
                            count = attachments.size,
                            key = { index -> attachments[index].id },
                        ) { index ->
                            AttachmentItem(
                                attachment = attachments[index],
                                onOpenPdf = onOpenPdf,
                                scope = scope,
                                context = context,
                                ticketId = ticketId,
                                busy = busy,
                                status = status,
                            )
                        }
                    }
                }
                // This one message line shows outcomes from loading, status changes, replies and
                // anything AttachmentItem writes to status.
                val st = status.value
                if (st != null) {
                    Text(
                        text = st,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                // Reply controls are hidden for closed or cancelled tickets, like the status
                // chips.
                if (!closed) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = internalNote.value,
                            onCheckedChange = { internalNote.value = it },
                        )
                        Text("Internal note (not visible to employee)")
                    }
                    val replyText = reply.value
                    OutlinedTextField(
                        value = replyText,
                        onValueChange = { reply.value = it },
                        label = { Text("Reply") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                    // The button stays disabled while any request is busy or the reply is blank.
                    // This is why its onClick sets busy without checking it first.
                    val replyEnable = !busy.value && replyText.isNotBlank()
                    Button(
                        onClick = {
                            busy.value = true
                            scope.launch {
                                try {
                                    // The text is read when the coroutine runs and is trimmed, so
                                    // surrounding whitespace is not sent.
                                    val text = reply.value.trim()
                                    ApiClient.api.helpdeskMessage(
                                        ticketId,
                                        HelpdeskMessageRequest(text, internalNote.value),
                                    )
                                    val refreshed = ApiClient.api.helpdeskTicket(ticketId)
                                    detail.value = refreshed
                                    // The draft is cleared only after the post and refetch both
                                    // succeed. On failure the typed text stays in the field for
                                    // another try.
                                    reply.value = ""
                                } catch (e: Exception) {
                                    status.value = "Reply failed: ${e.userMessage()}"
                                } finally {
                                    busy.value = false
                                }
                            }
                        },
                        enabled = replyEnable,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    ) {
                        Text("Send reply")
                    }
                }
            }
        }
    }
}
