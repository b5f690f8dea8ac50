package ph.melvilin.hris.employee.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ph.melvilin.hris.employee.data.api.ChatFileAttachmentDto

@Suppress("UNCHECKED_CAST")
internal class ChatThreadAttachmentAction(
    private val attachment: ChatFileAttachmentDto,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * attachment.id!! throws when the id is null, so only attachments with an id may use this
     * action.
     */
    override operator fun invoke() =
        openChatAttachment(onOpenPdf, scope, context, status, busy, attachment.id!!, attachment.originalFileName, attachment.mimeType)
}
