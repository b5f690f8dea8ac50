/*
 * Compose UI for in-app chat: a hub keeps the selected room and switches between an inbox and a
 * message thread. The inbox loads rooms or searches contacts through ApiClient; picking a contact
 * asks the server for a direct chat, and the hub opens the returned room. The thread loads
 * messages and uploads picked files, keeping their ids pending until the next send. It also opens
 * attachments through PdfCache and looks up a call target before handing its user id to
 * onStartCall. Screens pass their MutableState holders into helper classes and top-level suspend
 * functions. The send and upload paths set busy before launching, and the helpers clear it in a
 * finally block.
 */
package ph.melvilin.hris.employee.ui.chat

import android.content.Context
import android.net.Uri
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ChatFileAttachmentDto
import ph.melvilin.hris.employee.data.api.ChatMessageDto
import ph.melvilin.hris.employee.data.api.ChatParticipantDto
import ph.melvilin.hris.employee.data.api.ChatRoomDto
import ph.melvilin.hris.employee.data.api.MultipartHelper
import ph.melvilin.hris.employee.data.api.SendChatMessageRequest
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.ui.pdf.PdfCache

/**
 * Shows the thread when the remembered room has a non-null id, and the inbox otherwise. Picking a
 * room in the inbox stores it, and the thread's back action sets it to null, which brings the
 * inbox back. A room with a null id never opens a thread.
 */
@Composable
fun ChatHub(
    padding: PaddingValues,
    onStartCall: (Int) -> Unit,
    onOpenPdf: (() -> Unit)? = null,
) {
    var room by remember { mutableStateOf<ChatRoomDto?>(null) }
    val active = room
    if (active != null && active.id != null) {
        ChatThreadScreen(padding, active, { room = null }, onStartCall, onOpenPdf)
    } else {
        ChatInboxScreen(padding, { room = it })
    }
}

/**
 * Two-tab list: tab 0 shows the user's rooms and tab 1 a searchable contact list. Tapping a room
 * calls onOpenRoom directly. Tapping a contact first asks the server for a direct chat and passes
 * the returned room on. Errors go into status, which is shown above the list and hides the
 * empty-list hints.
 */
@Composable
private fun ChatInboxScreen(
    padding: PaddingValues,
    onOpenRoom: (ChatRoomDto) -> Unit,
) {
    var roomsTab by remember { mutableIntStateOf(0) } // 0 chats, 1 contacts
    var rooms by remember { mutableStateOf<List<ChatRoomDto>>(emptyList()) }
    var contacts by remember { mutableStateOf<List<ChatParticipantDto>>(emptyList()) }
    var contactQuery by remember { mutableStateOf("") }
    // Kept as MutableState objects as well as delegated vars, so the same holders can be handed to
    // ChatInboxRow and written from its click action.
    val statusState = remember { mutableStateOf<String?>(null) }
    var status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val scope = rememberCoroutineScope()

    suspend fun reloadRooms() {
        rooms = ApiClient.api.chatRooms()
    }

    suspend fun reloadContacts(q: String) {
        contacts = ApiClient.api.chatContacts(q)
    }

    // Restarts whenever the tab changes and loads only the selected tab's data. On failure, that
    // tab's list is emptied so entries from an earlier load are not shown next to the error.
    LaunchedEffect(roomsTab) {
        try {
            status = null
            if (roomsTab == 0) reloadRooms() else reloadContacts(contactQuery)
        } catch (e: Exception) {
            status = userMessage(e)
            if (roomsTab == 0) rooms = emptyList() else contacts = emptyList()
        }
    }
    // Debounced contact search while the contacts tab is open
    LaunchedEffect(contactQuery, roomsTab) {
        // Each keystroke changes contactQuery and restarts this effect, which cancels the pending
        // delay. The request therefore goes out only after 300 ms without typing: three letters
        // typed quickly send one search for the three-letter query. Nothing runs while the Chats
        // tab is shown.
        if (roomsTab != 1) return@LaunchedEffect
        delay(300)
        try {
            // The trimmed query is sent, so "  ann " searches for "ann".
            reloadContacts(contactQuery.trim())
            // Status is cleared only after a successful search, so an earlier error stays visible
            // until a search works.
            status = null
        } catch (e: Exception) {
            status = userMessage(e)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp),
    ) {
        Row(
            Modifier.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FilterChip(selected = roomsTab == 0, onClick = { roomsTab = 0 }, label = { Text("Chats") })
            FilterChip(selected = roomsTab == 1, onClick = { roomsTab = 1 }, label = { Text("Contacts") })
        }
        status?.let {
            Text("Chat service: $it", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 8.dp))
        }
        if (roomsTab == 1) {
            OutlinedTextField(
                value = contactQuery,
                onValueChange = { contactQuery = it },
                label = { Text("Search contacts") },
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                singleLine = true,
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 16.dp),
        ) {
            if (roomsTab == 0) {
                // The hint appears only when nothing loaded and there is no error; with an error,
                // the status line accounts for the empty list instead.
                if (rooms.isEmpty() && status == null) {
                    item { Text("No conversations yet. Use Contacts to start one.") }
                }
                // Rooms without an id fall back to their name, or an empty string, as key;
                // LazyColumn keys must be distinct within the list.
                items(rooms, key = { it.id ?: it.name.orEmpty() }) { room ->
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        onClick = { onOpenRoom(room) },
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(room.name ?: "Chat", style = MaterialTheme.typography.titleSmall)
                            room.lastMessage?.let {
                                Text(it, maxLines = 2, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            } else {
                // The hint is also hidden while busy, that is, while a direct chat is being
                // started.
                if (contacts.isEmpty() && status == null && !busy) {
                    item { Text("No contacts found. Create employees in HRIS or check chat permissions.") }
                }
                // A new ChatInboxRow is built for every item and invoked at once with the item
                // scope and index; it reads the participant from the whole contacts list.
                items(contacts.size, key = { contacts[it].id ?: contacts[it].displayName.orEmpty() }) { i ->
                    ChatInboxRow(contacts, scope, { c ->
                            scope.launch {
                                busy = true
                                try {
                                    val room = ApiClient.api.startDirectChat(c.id.orEmpty())
                                    // Hands the room to ChatHub, which replaces this screen with
                                    // the thread when the room has an id.
                                    onOpenRoom(room)
                                } catch (e: Exception) {
                                    status = userMessage(e)
                                } finally {
                                    busy = false
                                }
                            }
                    }, busyState, statusState)(this, i)
                }
            }
        }
    }
}

/**
 * Message thread for one room: it loads messages when the room id changes, lists them oldest
 * first, and offers Call, Attach and Send. Uploaded file ids collect in attachmentsState until the
 * next send uses them. All three buttons check the shared busy flag, so none of them starts new
 * work while an upload, send or call lookup is running. A blank room id keeps all three disabled.
 */
@Composable
private fun ChatThreadScreen(
    padding: PaddingValues,
    room: ChatRoomDto,
    onBack: () -> Unit,
    onStartCall: (Int) -> Unit,
    onAttachmentOpen: (() -> Unit)? = null,
) {
    val roomId = room.id.orEmpty()
    val messagesState = remember { mutableStateOf<List<ChatMessageDto>>(emptyList()) }
    var messages by messagesState
    val draft = remember { mutableStateOf("") }
    var text by draft
    val pendingState = remember { mutableStateOf<String?>(null) }
    var pending by pendingState
    val attachmentsState = remember { mutableStateOf<List<String>>(emptyList()) }
    var attachments by attachmentsState
    val statusState = remember { mutableStateOf<String?>(null) }
    var status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    suspend fun reloadMessages() = reloadChatThread(roomId, messagesState)

    // Without a viewer callback, tapping an attachment still goes through openChatAttachment, and
    // its final open step only sets this status text.
    val openPdf: () -> Unit = onAttachmentOpen ?: { status = "Viewer not available." }

    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A null uri means the picker closed without a choice, so nothing is uploaded. busy is set
        // before launching, and PickFileUpload clears it when the upload finishes or fails.
        busy = true
        scope.launch {
            status = null
            // Placeholder text while the upload runs; on success PickFileUpload replaces it with
            // the file's name. With one file already attached, a second pick shows "Pending
            // attach: Uploading… file(s)" until it ends.
            pending = "Uploading…"
            PickFileUpload(context, uri, statusState, attachmentsState, pendingState, busyState).run()
        }
    }

    // Keyed on roomId, so switching rooms reloads. Because the list is oldest first, scrolling to
    // the last index shows the newest message. On failure the list is cleared and the error is
    // shown with a prefix.
    LaunchedEffect(roomId) {
        try {
            reloadMessages()
            status = null
            if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex.coerceAtLeast(0))
        } catch (e: Exception) {
            status = "Could not load messages: ${userMessage(e)}"
            messages = emptyList()
        }
    }

    Column(Modifier.fillMaxSize().padding(padding).padding(12.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title column itself is the back control; tapping anywhere in it calls onBack.
            Column(Modifier.weight(1f).clickable { onBack() }) {
                Text("← ${room.name ?: "Chat"}", style = MaterialTheme.typography.titleMedium)
                Text("Tap title to go back", style = MaterialTheme.typography.labelSmall)
            }
            OutlinedButton(
                onClick = {
                    busy = true
                    scope.launch {
                        try {
                            // Only the first call target is used; an empty list gives the hint
                            // text instead of a call.
                            val targets = ApiClient.api.chatCallTargets(roomId)
                            val callee = targets.items.firstOrNull()
                            if (callee == null) {
                                status = "No linked HRIS account for this chat. Call someone from Directory instead."
                            } else {
                                status = null
                                onStartCall(callee.userId)
                            }
                        } catch (e: Exception) {
                            status = "Call target lookup failed: ${userMessage(e)}"
                        } finally {
                            busy = false
                        }
                    }
                },
                enabled = !busy && roomId.isNotBlank(),
            ) {
                Text("Call")
            }
        }
        status?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = 4.dp))
        }

        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(vertical = 8.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A message without an id falls back to its hashCode as key. Each row is drawn by a
            // new ChatThreadItemContent, which shares this screen's busy and status holders.
            // Attachment taps can therefore report errors and are blocked while other work runs.
            items(
                messages.size,
                key = { messages[it].id ?: messages[it].hashCode() },
            ) { i -> ChatThreadItemContent(messages, openPdf, scope, context, busyState, statusState)(this, i) }
        }

        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Message") },
            minLines = 2,
        )
        // Shown only while at least one file id is pending. The label uses the pending name when
        // set and the count otherwise: after uploading "a.pdf" it reads "Pending attach: a.pdf
        // file(s)".
        if (attachments.isNotEmpty()) {
            Text(
                "Pending attach: ${pending ?: attachments.size} file(s)",
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(onClick = { filePicker.launch("*/*") }, enabled = !busy && roomId.isNotBlank()) {
                Text("Attach")
            }
            // Send is enabled when there is text, pending attachments or both, and never while
            // busy.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        status = null
                        // sendChatThreadMessage clears busy in its finally block, which pairs with
                        // the busy = true set just before launch.
                        sendChatThreadMessage(roomId, listState, draft, attachmentsState, pendingState, messagesState, statusState, busyState)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !busy && roomId.isNotBlank() && (text.isNotBlank() || attachments.isNotEmpty()),
            ) {
                Text(if (busy) "Sending…" else "Send")
            }
        }
    }
}

// Inbox row; clicking is disabled while busy or when the participant has no id.
@Suppress("UNCHECKED_CAST")
class ChatInboxRow(
    private val items: List<ChatParticipantDto>,
    private val scope: CoroutineScope,
    private val onOpen: (ChatParticipantDto) -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) {
    /**
     * Draws one contact row. The row is clickable only when nothing is busy and the participant
     * has a non-blank id. The click action is remembered per participant, scope and onOpen, so
     * recomposition reuses it while these stay equal.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val participant = items[index]
        val modifier = Modifier
            .clickable(enabled = !busy.value && !participant.id.isNullOrBlank(), onClick = remember(participant, scope, onOpen) { ChatInboxOpenAction(participant, scope, busy, onOpen, error) })
        ListItem(headlineContent = { Text(chatInboxHeadline(participant)) }, modifier = modifier, supportingContent = { Text(chatInboxSupporting(participant)) })
    }
}

/** Opens the direct chat with the row's participant. */
private class ChatInboxOpenAction(
    private val participant: ChatParticipantDto,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val onOpen: (ChatParticipantDto) -> Unit,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    /**
     * Clears the previous error first, then delegates to onOpen; in ChatInboxScreen that callback
     * starts the direct chat and manages busy itself.
     */
    override fun invoke() {
        error.value = null
        onOpen(participant)
    }
}

/**
 * A null display name shows as "User".
 */
private fun chatInboxHeadline(participant: ChatParticipantDto): String = participant.displayName ?: "User"

/**
 * A missing presence status gives an empty supporting line rather than hiding it.
 */
private fun chatInboxSupporting(participant: ChatParticipantDto): String = participant.presenceStatus.orEmpty()

/**
 * Renders one message: a header with sender and time, the body when it has non-whitespace text,
 * then one tappable line per attachment.
 */
private class ChatThreadItemContent(
    private val items: List<ChatMessageDto>,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val message = items[index]
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Null sender or time is dropped before joining. take(19) keeps at most the first 19
            // characters of sentAt, so a 25-character value loses its last 6. With only a sender,
            // the header is just the name.
            Text(
                listOfNotNull(message.senderName, message.sentAt?.take(19)).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
            )
            val body = message.content
            if (!body.isNullOrBlank()) {
                Text(body)
            }
            for (attachment in message.attachments) {
                // The label falls back from the original file name to the id, then to
                // "attachment".
                val label = attachment.originalFileName ?: attachment.id ?: "attachment"
                Text(
                    "File: $label",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    // Attachments can only be opened while idle and when they carry an id
                    modifier = Modifier
                        .clickable(enabled = !busy.value && !attachment.id.isNullOrBlank()) {
                            // The action is built and run at once inside the click handler; its
                            // id!! relies on the click being enabled only for a non-blank id.
                            ChatThreadAttachmentAction(attachment, onOpenPdf, scope, context, status, busy)()
                        }
                        .padding(top = 2.dp),
                )
            }
        }
    }
}

/**
 * Bundles one attachment with the screen's callback and state holders and forwards them to
 * openChatAttachment when invoked. The attachment id must be non-null; the thread row invokes this
 * only for attachments whose id is non-blank.
 */
@Suppress("UNCHECKED_CAST")
internal class ChatThreadAttachmentAction(
    private val attachment: ChatFileAttachmentDto,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() =
        openChatAttachment(onOpenPdf, scope, context, status, busy, attachment.id!!, attachment.originalFileName, attachment.mimeType)
}

/** Downloads a chat file into the viewer's cache and opens the viewer. */
internal fun openChatAttachment(
    onOpenPdf: () -> Unit,
    scope: CoroutineScope,
    context: Context,
    status: MutableState<String?>,
    busy: MutableState<Boolean>,
    fileId: String,
    fileName: String?,
    mimeType: String?,
) {
        // While PdfCache.open is being called, busy blocks other attachment taps and the thread's
        // buttons; it is reset as soon as that call returns.
        busy.value = true
        // A file without an original name gets one built from its id, so id "f1" gives "chat_f1".
        // The same name is passed to PdfCache.open in two argument positions.
        val name = fileName ?: "chat_$fileId"
        // PdfCache.open receives a lambda that downloads the file by id, a callback that calls
        // onOpenPdf and the mime type. A trailing lambda writes "Download failed: " plus its
        // argument into status.
        PdfCache.open(
            scope,
            context,
            name,
            { ApiClient.api.downloadChatFile(fileId) },
            { onOpenPdf() },
            mimeType,
            name,
        ) { status.value = "Download failed: $it" }
        busy.value = false
}

// Messages arrive newest first; shown oldest first
internal suspend fun reloadChatThread(roomId: String, messages: MutableState<List<ChatMessageDto>>) {
    // asReversed gives a reversed view over the fetched list rather than a copy. Replacing the
    // whole state value makes Compose redraw the thread.
    messages.value = ApiClient.api.chatMessages(roomId).asReversed()
}

/**
 * Sends the trimmed draft and the pending file ids for the room, then clears both and reloads the
 * thread so the new message comes back from the server. On failure the draft and pending files
 * stay, so the user can retry. busy is cleared in either case, and the caller must have set it.
 */
internal suspend fun sendChatThreadMessage(
    roomId: String,
    listState: LazyListState,
    draft: MutableState<String>,
    pendingFileIds: MutableState<List<String>>,
    pendingFileName: MutableState<String?>,
    messages: MutableState<List<ChatMessageDto>>,
    status: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        val text = draft.value
            .trim()
        // Blank text with files becomes "(attachment)": "   " plus one pending id sends
        // "(attachment)", while "  hi " sends "hi".
        val content = text.ifBlank { if (pendingFileIds.value.isNotEmpty()) "(attachment)" else "" }

        // An empty id list is sent as null rather than as an empty list.
        ApiClient.api.sendChatMessage(SendChatMessageRequest(roomId, content, pendingFileIds.value.ifEmpty { null }))
        // Draft and pending state are cleared only after the send call returns, so a failed send
        // leaves them as they were.
        draft.value = ""
        pendingFileIds.value = emptyList()
        pendingFileName.value = null
        // The whole thread is reloaded instead of appending locally, then the list scrolls to the
        // last item, which is the newest.
        reloadChatThread(roomId, messages)
        if (messages.value.isNotEmpty()) {
            listState.scrollToItem(messages.value.lastIndex)
        }
        status.value = null
    } catch (e: Exception) {
        status.value = "Send failed: ${userMessage(e)}"
    } finally {
        busy.value = false
    }
}

/**
 * Uploads one picked file and adds the returned ids to the pending list that the next send uses.
 */
private class PickFileUpload(
    private val context: Context,
    private val uri: Uri,
    private val status: MutableState<String?>,
    private val pendingFileIds: MutableState<List<String>>,
    private val pendingFileName: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            val part = MultipartHelper.filePart(context, uri)
            val up = ApiClient.api.uploadChatFile(part)
            // Entries without an id are dropped. If none remain, nothing is attached, the status
            // says so, and the finally block still clears busy.
            val ids = up.mapNotNull { it.id }
            if (ids.isEmpty()) {
                status.value = "Upload returned no file id."
                return
            }
            // Ids are appended, so several picks before a send add up: two uploads give two ids in
            // one message.
            pendingFileIds.value = pendingFileIds.value + ids
            // Only the first uploaded entry's name is kept, defaulting to "file".
            pendingFileName.value = up.firstOrNull()?.originalFileName ?: "file"
            status.value = "Attached ${pendingFileName.value}. Add a message or Send."
        } catch (e: Exception) {
            status.value = "Upload failed: ${userMessage(e)}"
        } finally {
            busy.value = false
        }
    }
}
