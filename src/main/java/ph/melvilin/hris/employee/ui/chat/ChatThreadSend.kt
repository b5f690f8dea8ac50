package ph.melvilin.hris.employee.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ChatMessageDto
import ph.melvilin.hris.employee.data.api.SendChatMessageRequest
import ph.melvilin.hris.employee.data.api.userMessage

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
    // busy is reset to false on every exit, whether the send succeeds or throws.
    try {
        val text = draft.value
            .trim()
        // A blank draft with files pending is sent as "(attachment)"; with no files, an empty
        // string is sent.
        val content = text.ifBlank { if (pendingFileIds.value.isNotEmpty()) "(attachment)" else "" }

        // The draft and pending files are cleared only after this call succeeds, so they survive a
        // failure.
        ApiClient.api.sendChatMessage(SendChatMessageRequest(roomId, content, pendingFileIds.value.ifEmpty { null }))
        draft.value = ""
        pendingFileIds.value = emptyList()
        pendingFileName.value = null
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
