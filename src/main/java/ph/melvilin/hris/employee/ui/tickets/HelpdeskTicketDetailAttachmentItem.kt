/*
 * Renders one attachment row of a lazy list as clickable text built from the HelpdeskAttachmentDto
 * at the given index. The row shows the file name, or file_ plus the id when the name is null,
 * followed by the size in whole kilobytes by integer division, so 2560 bytes shows as (2 KB). A
 * click launches a coroutine that runs onOpenPdf. While it runs, the shared busy state turns
 * clicking off, and the shared status state receives any error.
 */
package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.HelpdeskAttachmentDto

/**
 * Every index the list asks for must hold a HelpdeskAttachmentDto, because content casts the item
 * without a check.
 */
internal class HelpdeskTicketDetailAttachmentItem(
    private val items: List<Any?>,
    private val onOpenPdf: (() -> Unit)?,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val ticketId: Int,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    // The compose compiler turns this lambda into the (scope, index, composer, changed) form used by invoke.
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val attachment = items[index] as HelpdeskAttachmentDto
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
                        coroutineScope.launch {
                            // Setting busy first turns the click off until the finally block turns
                            // it back on.
                            busy.value = true
                            // Clears an earlier error so that a retry does not show a stale
                            // message.
                            status.value = null
                            try {
                                onOpenPdf?.invoke()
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

    /**
     * This cast only works because of the compiled shape of the composable lambda, and invoke just
     * passes its arguments on.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as Function4<LazyItemScope, Int, Composer, Int, Unit>)(scope, index, composer, changed)
    }
}
