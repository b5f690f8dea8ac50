/*
 * Builds the employee's ticket screens in Compose: a hub that switches between a ticket list, a
 * create form, one ticket's detail and, for users with helpdesk access, an HR inbox tab. The hub
 * holds the navigation state (selected ticket id, creating flag, tab), and child screens change it
 * only through callbacks, so a newly created ticket leads straight to its detail. Lists and
 * details load through app.offline, which also supplies an offline banner text. Replies, cancels,
 * escalations and feedback go straight to ApiClient.api, and most of them then reload the detail.
 * The detail screen keeps its data in MutableState objects that TicketDetailContent and the
 * top-level suspend helpers read and write; each button sets a shared busy flag before launching
 * its coroutine.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.AddTicketMessageRequest
import ph.melvilin.hris.employee.data.api.CreateTicketRequest
import ph.melvilin.hris.employee.data.api.TicketDetailDto
import ph.melvilin.hris.employee.data.api.TicketDto
import ph.melvilin.hris.employee.data.api.TicketMessageDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.data.local.OfflineRepository
import ph.melvilin.hris.employee.ui.components.OfflineBanner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Category choices in server id order. CreateTicketScreen reads this list at index id - 1, so each
 * entry's id must equal its position plus one.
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
 * Priority choices, looked up at index priority - 1 like categories, so the ids must stay 1 to 4
 * in this order.
 */
internal val priorities = listOf(
    CategoryOpt(1, "Low"),
    CategoryOpt(2, "Normal"),
    CategoryOpt(3, "High"),
    CategoryOpt(4, "Urgent"),
)

/**
 * Picks the visible screen from local state. The when checks the helpdesk inbox first, then the
 * create form, then a selected ticket, and otherwise shows the list. With embedded true, the
 * host's padding is applied here; otherwise values is ignored for create and detail, and the list
 * draws its own top bar.
 */
@Composable
fun TicketsHub(
    values: PaddingValues = PaddingValues(0.dp),
    embedded: Boolean = true,
    showCreate: Boolean = true,
    onBack: (() -> Unit)? = null,
    onOpenPdf: () -> Unit = {},
    onDone: (() -> Unit)? = null,
) {
    // Id of the ticket whose detail is shown, or null for none. It is set from a list tap or from
    // a successful create.
    var selected by remember { mutableStateOf<Int?>(null) }
    // Checked before selected in the when, so the form wins if both are set.
    var creating by remember { mutableStateOf(false) }
    // Tab index shared by the list and the helpdesk inbox. Tab 1 leads to the inbox only while
    // helpdesk is true.
    var tab by remember { mutableIntStateOf(0) }
    var helpdesk by remember { mutableStateOf(false) }
    // helpdesk starts false and is set once from detectHrHelpdeskAccess, so the inbox tabs appear
    // only after that call returns true.
    LaunchedEffect(Unit) { helpdesk = detectHrHelpdeskAccess() }

    when {
        // Because this branch comes first, an open form or selected ticket stays behind the inbox
        // until tab changes. The inbox gets the same tab value and setter that the list gets.
        tab == 1 && helpdesk -> HelpdeskInboxScreen(
            values,
            embedded,
            onBack,
            onDone,
            tab,
            { tab = it },
            onOpenPdf = onOpenPdf,
        )
        // On success the form closes and the new id becomes selected, so the next composition
        // shows the detail of the ticket just made.
        creating -> Box(Modifier.padding(if (embedded) values else PaddingValues(0.dp))) { CreateTicketScreen(
            onBack = { creating = false },
            onCreated = { id ->
                creating = false
                selected = id
            },
        ) }
        // selected!! cannot throw here, because the branch condition has just checked selected !=
        // null. onBack clears selected to return to the list.
        selected != null -> Box(Modifier.padding(if (embedded) values else PaddingValues(0.dp))) { TicketDetailScreen(
            ticketId = selected!!,
            onBack = { selected = null },
            onOpenPdf = onOpenPdf,
            onDone = onDone,
        ) }
        else -> TicketListScreen(
            values = values,
            embedded = embedded,
            onBack = onBack,
            onOpen = { selected = it },
            onCreate = { creating = true },
            showCreate = showCreate,
            hrInbox = helpdesk,
            tabIndex = tab,
            onTabChange = { tab = it },
        )
    }
}

/**
 * Shows ticket cards with optional inbox tabs, offline note and error. Opening a card or pressing
 * + only calls back to the hub, which owns the navigation.
 */
@Composable
private fun TicketListScreen(
    values: PaddingValues,
    embedded: Boolean,
    onBack: (() -> Unit)?,
    onOpen: (Int) -> Unit,
    onCreate: () -> Unit,
    showCreate: Boolean = true,
    hrInbox: Boolean = false,
    tabIndex: Int = 0,
    onTabChange: (Int) -> Unit = {},
) {
    // The cast requires the application class to be HrisApp, whose offline repository does the
    // loading.
    val app = LocalContext.current.applicationContext as HrisApp
    var tickets by remember { mutableStateOf<List<TicketDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var offlineBanner by remember { mutableStateOf<String?>(null) }
    // Loads once when the screen enters composition. An empty fresh result shows its networkError,
    // which may be null. An empty cached result shows the error only when networkError is set and
    // syncedAtEpochMs is null. Example: fromCache true, no data, an error and no sync time shows
    // the error; the same with a sync time shows the empty note instead.
    LaunchedEffect(Unit) {
        val r = app.offline.tickets()
        tickets = r.data
        offlineBanner = r.offlineBanner
        // Only surface the network error when there is nothing to show from a cache.
        error = if (!r.fromCache && r.data.isEmpty()) r.networkError else if (r.data.isEmpty() && r.networkError != null && r.syncedAtEpochMs == null) r.networkError else null
    }
    // The top bar is drawn only when not embedded; embedded mode puts the host's padding on the
    // Scaffold.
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
            if (showCreate) {
                FloatingActionButton(onClick = onCreate) { Text("+") }
            }
        },
    ) { inner ->
        LazyColumn(
            Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Header rows come before the tickets in this order: inbox tabs, offline note, error.
            if (hrInbox) item { InboxTabs(tabIndex, onTabChange) }
            offlineBanner?.let { item { OfflineNote(it) } }
            error?.let { item { ErrorNote(it) } }
            // The empty note is hidden while an error is shown, so an empty list with an error
            // shows only the error.
            if (tickets.isEmpty() && error == null) {
                item { EmptyTickets() }
            }
            // Keyed by ticket id. LazyColumn rejects duplicate keys, so ids must be unique within
            // the list.
            items(tickets, key = { it.id }) { t ->
                TicketListItem(t, onOpen)
            }
        }
    }
}

/**
 * Collects category, priority, subject and description and submits them through
 * createTicketOrQueue. A created ticket is reported by id; a queued or failed one leaves the form
 * open with a message.
 */
@Composable
private fun CreateTicketScreen(onBack: () -> Unit, onCreated: (Int) -> Unit) {
    val app = LocalContext.current.applicationContext as HrisApp
    // Both defaults are 2, which maps to Inquiry and Normal through the lists above.
    var categoryId by remember { mutableIntStateOf(2) }
    var priority by remember { mutableIntStateOf(2) }
    var subject by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Scope tied to this form; rememberCoroutineScope cancels a running submit if the form leaves
    // composition.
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
                // CategoryChips gets the current id and a setter; the chosen id is resolved
                // through categories on submit.
                CategoryChips(categoryId) { categoryId = it }
            }
            Text("Priority", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PriorityChips(priority) { priority = it }
            }
            // Subject and description are sent as typed, without trimming; blank checks only gate
            // the button.
            OutlinedTextField(subject, { subject = it }, label = { Text("Subject") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(description, { description = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth(), minLines = 4)
            error?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // Stays disabled until both text fields have non-blank text and no request is running.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // Two folds turn the outcome into a Result holding the new id. A thrown
                        // exception becomes its userMessage, a null created ticket becomes the
                        // QUEUED_TICKET failure, and the second fold either passes the id to
                        // onCreated or shows the message. The pair's second value is ignored.
                        // Example: categoryId 5 reads categories[4], whose id is 5.
                        runCatching { app.offline.createTicketOrQueue(CreateTicketRequest(
                            subject = subject,
                            description = description,
                            categoryId = categories[categoryId - 1].id,
                            priorityId = priorities[priority - 1].id,
                        )) }.fold({ (created, _) ->
                            // No ticket back means the server could not be reached and the create
                            // was queued; it is sent with the other pending changes later.
                            created?.let { Result.success(it.id) }
                                ?: Result.failure(IllegalStateException(QUEUED_TICKET))
                        }, { Result.failure(Exception(userMessage(it))) }).fold(
                            { onCreated(it) },
                            { error = it.message },
                        )
                        // Reset after either outcome. On success, onCreated has already told the
                        // hub to leave this form.
                        busy = false
                    }
                },
                enabled = !busy && subject.isNotBlank() && description.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "Submitting…" else "Submit") }
        }
    }
}

/**
 * Shows one ticket through TicketDetailContent and adds escalation and feedback rows as that
 * list's extra items.
 */
@Composable
private fun TicketDetailScreen(ticketId: Int, onBack: () -> Unit, onOpenPdf: () -> Unit, onDone: (() -> Unit)? = null) {
    // The states are handed to TicketDetailContent and its actions; the delegates below read and
    // write the same states.
    val detailState = remember { mutableStateOf<TicketDetailDto?>(null) }
    val detail by detailState
    val replyState = remember { mutableStateOf("") }
    val statusState = remember { mutableStateOf<String?>(null) }
    var status by statusState
    val offlineState = remember { mutableStateOf<String?>(null) }
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp

    // Local wrapper that binds this screen's states to the top-level reload, so callers below only
    // call reload().
    suspend fun reload() = reload(app, ticketId, detailState, offlineState, statusState)

    // GetContent opens the system picker; a null uri (the picker was dismissed) does nothing. busy
    // is set before launching so the buttons disable at once, and uploadAttachment receives the
    // same states.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            busy = true
            scope.launch {
                status = null
                uploadAttachment(context, uri, ticketId, detailState, statusState, busyState, app, offlineState)
            }
        }
    }

    // Keyed on ticketId, so the detail reloads whenever a different ticket is shown.
    LaunchedEffect(ticketId) { reload() }

    // d copies the delegate's value, so the checks and lambdas below can smart-cast it. While d is
    // null, d?.status is null and not in the list, so canAct is true during loading.
    val d = detail
    // Closed, Cancelled and Resolved tickets hide the attach, reply, cancel and escalate
    // controls.
    val canAct = d?.status !in listOf("Closed", "Cancelled", "Resolved")
    // Escalation is offered only while the status is exactly Open.
    val isOpen = d?.status == "Open"

    // canAct is passed twice, as canReply and canCancel, so reply, attach and cancel follow one
    // rule. The trailing lambda becomes the extra block, and the built object is invoked at once
    // with the Scaffold padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(d?.ticketNumber ?: "…") },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
            )
        },
    ) { pad ->
        TicketDetailContent(
            d, onOpenPdf, scope, context, ticketId, canAct, offlineState, statusState, busyState,
            replyState, pickFile, app, canAct, detailState,
        ) {
            // Escalation and resolution feedback follow the thread, in the same scrolling list.
            item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // These rows need a loaded ticket, and their remembered fields start only once a
            // detail exists.
            if (d != null) {
                // remember(ticketId) resets these fields when a different ticket is shown.
                var escalateReason by remember(ticketId) { mutableStateOf("") }
                // Starts at 5 and is sent as stars out of 5 in the feedback message.
                var feedbackStars by remember(ticketId) { mutableIntStateOf(5) }
                var feedbackComment by remember(ticketId) { mutableStateOf("") }

                if (isOpen) {
                    OutlinedTextField(
                        escalateReason,
                        { escalateReason = it },
                        label = { Text("Escalation reason") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Posts the reason as a thread message. On success the field is cleared and
                    // the detail reloaded so the new message shows; reload keeps the success text
                    // unless the load fails.
                    Button(
                        enabled = !busy && escalateReason.isNotBlank(),
                        onClick = {
                            status = null
                            busy = true
                            scope.launch {
                                app.offline.escalateTicket(ticketId, escalateReason).fold(
                                    {
                                        escalateReason = ""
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

                // Only shown for Resolved tickets. canAct is false then, so these buttons take the
                // place of the reply controls.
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
                        // Sends action new_answer, then calls onDone without reloading the detail.
                        Button(
                            enabled = !busy,
                            onClick = {
                                status = null
                                busy = true
                                scope.launch {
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
                        // Same as the button above but with action accept; on success it shows
                        // Ticket closed and calls onDone.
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
                                    // busy is cleared after either outcome, as in the other
                                    // feedback and escalate handlers.
                                    busy = false
                                }
                            },
                        ) { Text("Accept resolution") }
                    }
                }
            }
            }
            }
        }(pad)
    }
}

/**
 * Holds the detail screen's values and states as constructor fields and draws them when invoked.
 * dto is the snapshot taken at construction; the MutableState fields are read and written live by
 * the buttons and the top-level helpers.
 */
internal class TicketDetailContent(
  private val dto: TicketDetailDto?,
  private val onOpenPdf: () -> Unit,
  private val scope: CoroutineScope,
  private val context: Context,
  private val ticketId: Int,
  private val canReply: Boolean,
  private val offlineNote: MutableState<String?>,
  private val status: MutableState<String?>,
  private val busy: MutableState<Boolean>,
  private val reply: MutableState<String>,
  private val pickAttach: ManagedActivityResultLauncher<String, Uri?>,
  private val app: HrisApp,
  private val canCancel: Boolean,
  private val detail: MutableState<TicketDetailDto?>,
  private val extra: LazyListScope.() -> Unit = {},
) {
  // Lays out the header, a weighted thread list that takes the remaining height, the status line
  // and, when canReply is true, the reply field and buttons.
  @Composable
  operator fun invoke(padding: PaddingValues) {
    Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
      OfflineBanner(offlineNote.value)
      // A null dto shows the status text, so a failed load shows the Load failed message set by
      // reload instead of Loading….
      if (dto == null) {
        Text(status.value ?: "Loading…")
      } else {
        Text(dto.subject.orEmpty(), style = MaterialTheme.typography.titleMedium)
        // Joins only the non-null values, e.g. Open · Payroll · High, or just Open when category
        // and priority are null.
        Text(
          listOfNotNull(dto.status, dto.category, dto.priority).joinToString(" · "),
          style = MaterialTheme.typography.bodySmall,
          modifier = Modifier.padding(bottom = 8.dp),
        )
        if (!dto.description.isNullOrBlank()) {
          Text(dto.description, modifier = Modifier.padding(bottom = 12.dp))
        }
        Text("Thread", style = MaterialTheme.typography.labelLarge)
        LazyColumn(modifier = Modifier.weight(1f).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
          // Messages with a null id fall back to their hashCode as key, and keys must be unique
          // within the list.
          items(dto.messages.size, key = { index ->
            dto.messages[index].let { message -> message.id ?: message.hashCode() }
          }) { index ->
            TicketMessageItem(dto.messages, index)
          }
          // The heading and attachment rows appear only when attachments exist. Attachments are
          // keyed by their id.
          if (dto.attachments.isNotEmpty()) {
            item { AttachmentsHeading() }
            items(dto.attachments.size, key = { index -> dto.attachments[index].id }) { index ->
              AttachmentItem(dto.attachments, index, onOpenPdf, scope, context, ticketId, busy, status)
            }
          }
          // Draws the caller's rows, here escalation and feedback, after the thread and
          // attachments inside the same scrolling list.
          extra()
        }
        // Sits outside the list, so it stays visible below the thread.
        status.value?.let { s -> Text(s, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 4.dp)) }
        if (canReply) {
          OutlinedTextField(
            value = reply.value,
            onValueChange = { reply.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ReplyLabel() },
            minLines = 2,
          )
          FlowRow(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
          ) {
            OutlinedButton(
              onClick = { pickAttach.launch("*/*") },
              enabled = !busy.value,
            ) { AttachFileButtonLabel() }
            // busy is set before the coroutine starts, which blocks a second tap; sendTicketReply
            // clears it in its finally.
            Button(
              onClick = {
                busy.value = true
                scope.launch {
                  sendTicketReply(ticketId, reply, status, app, detail, offlineNote, busy)
                }
              },
              enabled = !busy.value && reply.value.isNotBlank(),
            ) { SendLabel() }
            // Uses the same busy pattern as Send; cancelTicket clears the flag when done.
            if (canCancel) {
              OutlinedButton(
                onClick = {
                  busy.value = true
                  scope.launch { cancelTicket(ticketId, status, app, detail, offlineNote, busy) }
                },
                enabled = !busy.value,
              ) { CancelLabel() }
            }
          }
        }
      }
    }
  }
}

/** Reloads one ticket's detail (cached when offline) into the detail screen's states. */
internal suspend fun reload(
    app: HrisApp,
    ticketId: Int,
    detail: MutableState<TicketDetailDto?>,
    offlineNote: MutableState<String?>,
    status: MutableState<String?>,
) {
    // r.data replaces the detail even when it is null, so a failed load without a cache returns
    // the screen to its status text.
    val r = app.offline.ticketDetail(ticketId)
    detail.value = r.data
    offlineNote.value = r.offlineBanner
    // status is written only on failure, so a success message set before the call, such as Ticket
    // cancelled., stays shown.
    if (r.data == null && r.networkError != null) {
        status.value = "Load failed: ${r.networkError}"
    }
}

/**
 * Posts straight to ApiClient.api, not through the offline repository. The text is trimmed first,
 * and the field is cleared only after the post returns.
 */
internal suspend fun sendTicketReply(
    ticketId: Int,
    reply: MutableState<String>,
    status: MutableState<String?>,
    app: HrisApp,
    detail: MutableState<TicketDetailDto?>,
    offlineNote: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        status.value = null
        ApiClient.api.addTicketMessage(ticketId, AddTicketMessageRequest(reply.value.trim()))
        reply.value = ""
        // The reload runs inside the try, so an exception from it is also reported with the Reply:
        // prefix.
        reload(app, ticketId, detail, offlineNote, status)
    } catch (e: Exception) {
        status.value = "Reply: ${userMessage(e)}"
    } finally {
        // Runs on every path, so the buttons come back after a failure too.
        busy.value = false
    }
}

/**
 * Cancels directly through ApiClient.api and reloads. If the reloaded status is Cancelled, canAct
 * turns false and the reply and cancel controls disappear.
 */
internal suspend fun cancelTicket(
    ticketId: Int,
    status: MutableState<String?>,
    app: HrisApp,
    detail: MutableState<TicketDetailDto?>,
    offlineNote: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        status.value = null
        ApiClient.api.cancelTicket(ticketId)
        // Set before the reload, so the message stays unless the reload fails.
        status.value = "Ticket cancelled."
        reload(app, ticketId, detail, offlineNote, status)
    } catch (e: Exception) {
        status.value = "Cancel failed: ${userMessage(e)}"
    } finally {
        busy.value = false
    }
}

// No endpoint takes an escalation or resolution feedback: both go to the ticket's thread as a
// message, which HR reads in the helpdesk inbox.
internal suspend fun OfflineRepository.escalateTicket(ticketId: Int, reason: String): Result<TicketMessageDto> =
    postTicketMessage(ticketId, "Escalation to HR: $reason")

/**
 * Example: action accept, 4 stars and comment Thanks give Resolution feedback (accept, 4/5):
 * Thanks; a blank comment drops the colon part. The repository receiver is not used.
 */
internal suspend fun OfflineRepository.submitTicketFeedback(
    ticketId: Int,
    action: String,
    stars: Int,
    comment: String,
): Result<TicketMessageDto> =
    postTicketMessage(ticketId, "Resolution feedback ($action, $stars/5)" + if (comment.isBlank()) "" else ": $comment")

/**
 * Wraps the call in a Result. A failure keeps the original exception as its cause and carries
 * userMessage as the message, which the screens show after their own prefix.
 */
private suspend fun postTicketMessage(ticketId: Int, body: String): Result<TicketMessageDto> =
    try {
        Result.success(ApiClient.api.addTicketMessage(ticketId, AddTicketMessageRequest(body)))
    } catch (e: Exception) {
        Result.failure(Exception(userMessage(e), e))
    }

/** Feedback on the resolution is asked for once HR has resolved the ticket. */
private fun canFeedback(status: String?): Boolean = status == "Resolved"

/** A category or priority choice of the create form; [id] is what the server takes. */
internal data class CategoryOpt(val id: Int, val label: String)

/**
 * Shown in the create form's error line when the ticket was queued instead of created.
 */
private const val QUEUED_TICKET =
    "No connection: the ticket is saved on this device and will be sent when the server is back."

/**
 * Card for one ticket; a tap passes its id to onOpen. A null ticketNumber falls back to #id, e.g.
 * id 42 with subject Leave gives #42 Leave.
 */
@Composable
private fun TicketListItem(t: TicketDto, onOpen: (Int) -> Unit) {
    Card(Modifier.fillMaxWidth().clickable { onOpen(t.id) }) {
        Column(Modifier.padding(12.dp)) {
            Text("${t.ticketNumber ?: "#${t.id}"} ${t.subject.orEmpty()}", style = MaterialTheme.typography.titleSmall)
            Text(
                listOfNotNull(t.status, t.category, t.priority).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun EmptyTickets() {
    // Reached only when the list has no tickets and no error.
    Text("No tickets yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The auto-mirrored arrow flips for right-to-left layouts; every top bar in this file uses it.
 */
@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

/**
 * Takes the list and an index rather than one message. The header shows the author, or — when it
 * is missing, then the date text.
 */
@Composable
private fun TicketMessageItem(messages: List<TicketMessageDto>, index: Int) {
    val message = messages[index]
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                buildString {
                    // The server names HR staff as "Name (HR)".
                    append(message.author ?: "—")
                    append(" · ")
                    // take(10) keeps at most the first ten characters; a shorter string is shown
                    // whole.
                    append(message.createdDate?.take(10) ?: "—")
                },
                style = MaterialTheme.typography.labelSmall,
            )
            // A null or blank body shows (attachment) instead.
            Text(message.body.orEmpty().ifBlank { "(attachment)" })
        }
    }
}

/**
 * This and the label helpers below are called only from TicketDetailContent.
 */
@Composable
private fun AttachmentsHeading() {
    Text("Attachments", style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun ReplyLabel() {
    Text("Reply")
}

@Composable
private fun AttachFileButtonLabel() {
    Text("Attach file")
}

@Composable
private fun SendLabel() {
    Text("Send reply")
}

/**
 * Drawn only inside the cancel button, which appears when canCancel is true.
 */
@Composable
private fun CancelLabel() {
    Text("Cancel ticket")
}
