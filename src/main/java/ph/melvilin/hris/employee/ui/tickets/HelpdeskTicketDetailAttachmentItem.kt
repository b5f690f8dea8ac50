/*
 * Renders one attachment row of the helpdesk detail as clickable text built from a
 * HelpdeskAttachmentDto. The row shows the file name, or file_ plus the id when the name is null,
 * followed by the size in whole kilobytes by integer division, so 2560 bytes shows as (2 KB). A
 * click downloads the file into the viewer's cache and then runs onOpenPdf. While it starts, the
 * shared busy state turns clicking off, and the shared status state receives any error.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.HelpdeskAttachmentDto
import ph.melvilin.hris.employee.ui.pdf.PdfCache

@Composable
internal fun AttachmentItem(
    attachment: HelpdeskAttachmentDto,
    onOpenPdf: (() -> Unit)?,
    scope: CoroutineScope,
    context: Context,
    ticketId: Int,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
) {
    val name = attachment.fileName ?: "file_${attachment.id}"
    Text(
        text = name + (attachment.fileSizeBytes?.let { " (${it / 1024} KB)" } ?: ""),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = !busy.value && onOpenPdf != null,
                onClick = {
                    scope.launch {
                        // Setting busy first turns the click off until the finally block turns
                        // it back on.
                        busy.value = true
                        // Clears an earlier error so that a retry does not show a stale
                        // message.
                        status.value = null
                        try {
                            PdfCache.open(
                                scope,
                                context,
                                name,
                                { ApiClient.api.downloadHelpdeskAttachment(ticketId, attachment.id) },
                                { onOpenPdf?.invoke() },
                                attachment.contentType,
                                name,
                            ) { status.value = "Download failed: $it" }
                        } catch (t: Throwable) {
                            // A throwable without a message falls back to fixed text, and the
                            // error is stored instead of being rethrown.
                            status.value = t.message ?: "Could not open attachment"
                        } finally {
                            // Runs on both success and failure, so the row never stays
                            // disabled after an attempt.
                            busy.value = false
                        }
                    }
                },
            )
            .padding(vertical = 4.dp),
    )
}
