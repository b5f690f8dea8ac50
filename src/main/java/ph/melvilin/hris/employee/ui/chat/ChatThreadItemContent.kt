package ph.melvilin.hris.employee.ui.chat

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ph.melvilin.hris.employee.data.api.ChatMessageDto

private class ChatThreadItemContent(
    private val items: List<ChatMessageDto>,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items.
        val m = items[index]
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                listOfNotNull(m.senderName, m.sentAt?.take(19)).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
            )
            val body = m.content
            // Blank content is not shown, so a message with only attachments shows just its header
            // and file links.
            if (!body.isNullOrBlank()) {
                Text(body)
            }
            for (a in m.attachments) {
                val aid = a.id
                // The label falls back to the id, then to fixed text, so every attachment gets a
                // visible link.
                val label = a.originalFileName ?: a.id ?: "attachment"
                Text(
                    "File: $label",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    // Attachments can only be opened while idle and when they carry an id
                    modifier = Modifier
                        .clickable(enabled = !busy.value && !aid.isNullOrBlank()) {
                            AttachmentClick(a, onOpenPdf, scope, context, status, busy)
                        }
                        .padding(top = 2.dp),
                )
            }
        }
    }
}
