package ph.melvilin.hris.employee.ui.chat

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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ChatMessageDto
import ph.melvilin.hris.employee.data.api.ChatParticipantDto
import ph.melvilin.hris.employee.data.api.ChatRoomDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.ui.pdf.PdfCache

@Composable
fun ChatHub(
    padding: PaddingValues,
    onStartCall: (Int) -> Unit,
    onAttachmentOpen: (() -> Unit)? = null,
) {
    var room by remember { mutableStateOf<ChatRoomDto?>(null) }
    val active = room
    // The thread opens only for a room with an id; a room without one keeps the inbox on screen.
    if (active != null && active.id != null) {
        // Going back clears the selected room, which brings the inbox back.
        ChatThreadScreen(padding, active, { room = null }, onStartCall, onAttachmentOpen)
    } else {
        ChatInboxScreen(padding, { room = it })
    }
}

@Composable
private fun ChatInboxScreen(
    padding: PaddingValues,
    onOpenRoom: (ChatRoomDto) -> Unit,
) {
    var roomsTab by remember { mutableIntStateOf(0) } // 0 chats, 1 contacts
    var rooms by remember { mutableStateOf<List<ChatRoomDto>>(emptyList()) }
    var contacts by remember { mutableStateOf<List<ChatParticipantDto>>(emptyList()) }
    var contactQuery by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    suspend fun reloadRooms() {
        rooms = ApiClient.api.chatRooms()
    }

    suspend fun reloadContacts(q: String) {
        contacts = ApiClient.api.chatContacts(q)
    }

    // Runs again on every tab switch and cancels a load still running for the previous tab.
    LaunchedEffect(roomsTab) {
        try {
            status = null
            if (roomsTab == 0) reloadRooms() else reloadContacts(contactQuery)
        } catch (e: Exception) {
            status = userMessage(e)
            // Only the list of the current tab is cleared on failure.
            if (roomsTab == 0) rooms = emptyList() else contacts = emptyList()
        }
    }
    // Debounced contact search while the contacts tab is open
    LaunchedEffect(contactQuery, roomsTab) {
        // Both effects run when the Contacts tab opens, so the list is fetched at once with the
        // raw query and again after the delay with the trimmed one.
        if (roomsTab != 1) return@LaunchedEffect
        // Each keystroke restarts this effect and cancels the pending delay, so a search is sent
        // only after 300 ms without typing.
        delay(300)
        try {
            reloadContacts(contactQuery.trim())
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
                // The empty hint is hidden while an error is shown, so a failed load does not read
                // as an empty inbox.
                if (rooms.isEmpty() && status == null) {
                    item { Text("No conversations yet. Use Contacts to start one.") }
                }
                // Rooms without an id are keyed by name; keys must be unique within the list.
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
                // Also hidden while a direct chat is being opened.
                if (contacts.isEmpty() && status == null && !busy) {
                    item { Text("No contacts found. Create employees in HRIS or check chat permissions.") }
                }
                items(contacts, key = { it.id ?: it.displayName.orEmpty() }) { c ->
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        onClick = {
                            scope.launch {
                                busy = true
                                try {
                                    // A contact without an id sends an empty string.
                                    val room = ApiClient.api.chatOpenDirect(c.id.orEmpty())
                                    // The hub shows the thread only if the returned room has an
                                    // id.
                                    onOpenRoom(room)
                                } catch (e: Exception) {
                                    status = userMessage(e)
                                } finally {
                                    busy = false
                                }
                            }
                        },
                    ) {
                        Row(
                            Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(c.displayName ?: "User", style = MaterialTheme.typography.titleSmall)
                                Text(c.username.orEmpty(), style = MaterialTheme.typography.bodySmall)
                            }
                            TextButton(onClick = { }, enabled = !busy) { Text("Chat") }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ChatThreadScreen(
    padding: PaddingValues,
    room: ChatRoomDto,
    onBack: () -> Unit,
    onStartCall: (Int) -> Unit,
    onAttachmentOpen: (() -> Unit)? = null,
) {
    // Empty when the room has no id; Call, Attach and Send stay disabled for a blank id.
    val roomId = room.id.orEmpty()
    var messages by remember { mutableStateOf<List<ChatMessageDto>>(emptyList()) }
    var text by remember { mutableStateOf("") }
    var pending by remember { mutableStateOf<String?>(null) }
    var attachments by remember { mutableStateOf<List<String>>(emptyList()) }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Messages arrive newest first; shown oldest first
    suspend fun reloadMessages() {
        messages = ApiClient.api.chatMessages(roomId).asReversed()
    }

    // Needs the viewer callback; without it only a status message is shown.
    fun openChatAttachment(fileId: String, fileName: String?, mimeType: String?) {
        if (onAttachmentOpen == null) {
            status = "Viewer not available."
            return
        }
        busy = true
        // Falls back to a name built from the file id when the server gives no filename.
        val name = fileName ?: "chat_$fileId"
        PdfCache.open(
            scope,
            context,
            name,
            { ApiClient.api.downloadChatFile(fileId) },
            { onAttachmentOpen() },
            mimeType,
            name,
        ) { status = "Download failed: $it" }
        busy = false
    }

    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Set before launching so Attach and Send disable at once, which keeps uploads to one at a
        // time.
        busy = true
        scope.launch {
            status = null
            try {
                pending = "Uploading…"
                val copied = copyUriToCache(context, uri)
                val up = ApiClient.api.uploadChatFile(copied.second, copied.first)
                val id = up.id
                // A blank id counts as a failed upload and is not added to the attachments.
                if (id.isNullOrBlank()) {
                    status = "Upload succeeded but no file id returned."
                    pending = null
                } else {
                    // A new list is assigned so the state change triggers recomposition.
                    attachments = attachments + id
                    pending = null
                }
            } catch (e: Exception) {
                status = userMessage(e)
                pending = null
            } finally {
                busy = false
            }
        }
    }

    // Keyed on the room id, so messages reload when a different room is shown.
    LaunchedEffect(roomId) {
        try {
            reloadMessages()
            status = null
            // After reversal the newest message is last, so this jumps to the bottom of the
            // thread.
            if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex.coerceAtLeast(0))
        } catch (e: Exception) {
            status = "Could not load messages: ${userMessage(e)}"
            // Clears any earlier list so a failed load never shows stale messages.
            messages = emptyList()
        }
    }

    Column(Modifier.fillMaxSize().padding(padding).padding(12.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f).clickable { onBack() }) {
                Text("← ${room.name ?: "Chat"}", style = MaterialTheme.typography.titleMedium)
                Text("Tap title to go back", style = MaterialTheme.typography.labelSmall)
            }
            OutlinedButton(
                onClick = {
                    busy = true
                    scope.launch {
                        try {
                            val targets = ApiClient.api.chatCallTargets(roomId)
                            // Only the first call target is used; an empty list means nobody can
                            // be called from this chat.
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
            // Messages without an id are keyed by their hash code.
            items(messages, key = { it.id ?: it.hashCode() }) { m ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp)) {
                        Text(m.senderName ?: "…", style = MaterialTheme.typography.labelSmall)
                        m.message?.let { Text(it) }
                        if (m.fileId != null) {
                            Text(
                                "Attachment: ${m.originalFilename ?: "file"}",
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Binds a non-null id for the click handler.
                            m.fileId?.let { fid ->
                                TextButton(
                                    onClick = { openChatAttachment(fid, m.originalFilename, m.mimeType) },
                                    enabled = !busy,
                                ) { Text("Open / download") }
                            }
                        }
                    }
                }
            }
        }

        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Message") },
            minLines = 2,
        )
        // While another upload runs, the label shows the pending text in place of the count; it
        // appears only once one attachment is held.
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
            // Sending needs either text or at least one uploaded attachment.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        status = null
                        try {
                            // The ids are sent as one JSON array string, e.g. ids 12 and 34 give
                            // ["12","34"]; with no attachments the field is null.
                            val ids = attachments.toList()
                            ApiClient.api.sendChatMessage(
                                roomId = roomId,
                                message = text,
                                fileIds = ids.takeIf { it.isNotEmpty() }?.let { arr ->
                                    "[${arr.joinToString(",") { "\"$it\"" }}]"
                                },
                            )
                            // Text and attachments are cleared only after the send succeeds; on
                            // failure they stay so the user can resend.
                            text = ""
                            attachments = emptyList()
                            pending = null
                            // The list is refetched rather than appended to, so the sent message
                            // appears as the server stored it; then it scrolls to the newest
                            // message at the bottom.
                            reloadMessages()
                            if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex.coerceAtLeast(0))
                        } catch (e: Exception) {
                            status = userMessage(e)
                        } finally {
                            busy = false
                        }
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
