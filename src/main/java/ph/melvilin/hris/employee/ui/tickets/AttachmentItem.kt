/*
 * Shows one ticket attachment as a tappable row and, on tap, downloads it through PdfCache before
 * handing off to the viewer callback. AttachmentItem builds the label and a remembered
 * OpenPdfAction. The action sets the shared busy flag and clears status, and PdfCache.open later
 * clears busy again and either calls onOpenPdf or writes a failure message into status. While busy
 * is true, or when onOpenPdf is null, the row cannot be clicked.
 */
package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.TicketAttachmentDto
import ph.melvilin.hris.employee.ui.pdf.PdfCache

@Composable
internal fun AttachmentItem(
    items: List<Any?>,
    index: Int,
    onOpenPdf: (() -> Unit)?,
    coroutineScope: CoroutineScope,
    context: Context,
    ticketId: Int,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
) {
    // The cast throws if the item at index is not a TicketAttachmentDto, so callers must route
    // only attachments to this item.
    val attachment = items[index] as TicketAttachmentDto
    val name = attachment.fileName ?: ("file_" + attachment.id)
    // Integer division truncates, so 1536 bytes shows " (1 KB)" and anything under 1024 shows " (0
    // KB)". A null size adds no suffix.
    val kb = attachment.fileSizeBytes?.let { " (${it / 1024} KB)" } ?: ""
    val text = name + kb
    val style = MaterialTheme.typography.bodySmall
    val color = MaterialTheme.colorScheme.primary
    // Opens the attachment; re-created only when one of its inputs changes
    val onClick = remember(coroutineScope, context, name, ticketId, attachment, onOpenPdf) {
        OpenPdfAction(coroutineScope, context, name, attachment, busy, ticketId, onOpenPdf, status)
    }
    val modifier = Modifier
        .fillMaxWidth()
        .clickable(
            enabled = !busy.value && onOpenPdf != null,
            onClick = onClick,
        )
        .padding(horizontal = 0.dp, vertical = 4.dp)
    Text(text, modifier, color, style = style)
}

/** Downloads a ticket attachment into the viewer's cache, then opens the viewer. */
internal class OpenPdfAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val name: String,
    private val attachment: TicketAttachmentDto,
    private val busy: MutableState<Boolean>,
    private val ticketId: Int,
    private val onOpenPdf: (() -> Unit)?,
    private val status: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Setting busy first disables every row sharing this flag until one of the callbacks below
        // clears it, which blocks a second concurrent download.
        busy.value = true
        status.value = null
        PdfCache.open(
            scope,
            context,
            name,
            { ApiClient.api.downloadTicketAttachment(ticketId, attachment.id) },
            {
                busy.value = false
                onOpenPdf?.invoke()
            },
            attachment.contentType,
            name,
        ) {
            busy.value = false
            status.value = "Download failed: $it"
        }
    }
}
