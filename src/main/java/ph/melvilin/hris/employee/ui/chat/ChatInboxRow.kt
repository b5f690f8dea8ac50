package ph.melvilin.hris.employee.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

import ph.melvilin.hris.employee.data.api.ChatParticipantDto

// Inbox row; clicking is disabled while busy or when the participant has no id.
@Suppress("UNCHECKED_CAST")
class ChatInboxRow(
    private val items: List<ChatParticipantDto>,
    private val scope: CoroutineScope,
    private val onOpen: (ChatParticipantDto) -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val p = items[index]
        val modifier = Modifier
            .clickable(enabled = !busy.value && !p.id.isNullOrBlank(), onClick = remember(p, scope, onOpen) { ChatInboxOpenAction(p, scope, busy, onOpen, error) })
        ListItem(headlineContent = { Text(chatInboxHeadline(p)) }, modifier = modifier, supportingContent = { Text(chatInboxSupporting(p)) })
    }
}
