package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.HelpdeskTicketDetailDto

class HelpdeskTicketDetailContent(
    private val dto: HelpdeskTicketDetailDto?,
    private val closed: Boolean,
    private val onOpenPdf: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val ticketId: Int,
    private val status: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val detail: MutableState<HelpdeskTicketDetailDto?>,
    private val internalNote: MutableState<Boolean>,
    private val reply: MutableState<String>,
) {

    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            val d = dto
            if (d == null) {
                val st = status.value
                // While no ticket is loaded, a status message such as a load failure replaces the
                // loading text.
                Text(text = st ?: "Loading\u2026")
            } else {
                Text(
                    text = d.subject ?: "",
                    style = MaterialTheme.typography.titleMedium,
                )
                // Null fields are dropped before joining, so no empty gaps or doubled separators
                // appear. For example, status "open", priority null and department "HR" with the
                // rest null give "open · HR".
                val meta = listOf(
                    d.status,
                    d.category,
                    d.priority,
                    if (d.requesterName != null) "From ${d.requesterName}" else null,
                    d.department,
                ).filterNotNull().joinToString(" \u00b7 ")
                Text(
                    text = meta,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                // Blank descriptions are skipped as well as null ones.
                if (!d.description.isNullOrBlank()) {
                    Text(text = d.description!!, modifier = Modifier.padding(bottom = 8.dp))
                }
                if (d.assignedTo != null) {
                    Text(
                        text = "Assigned: ${d.assignedTo}",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Closed tickets get neither the status chips nor the reply box.
                if (!closed) {
                    Text(text = "Status", style = MaterialTheme.typography.labelLarge)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.padding(vertical = 8.dp),
                    ) {
                        // The chip matching the current status is shown as selected. Choosing
                        // "closed" goes through the same call as any other status.
                        listOf("open", "in_progress", "resolved", "closed").forEach { next ->
                            FilterChip(
                                selected = d.status == next,
                                onClick = {
                                    if (!busy.value && ticketId > 0) {
                                        // Setting busy before launching means further chip taps
                                        // are ignored until the request ends. Clearing status
                                        // hides any earlier result while it runs.
                                        busy.value = true
                                        status.value = null
                                        scope.launch {
                                            try {
                                                HelpdeskPortalClient.setHelpdeskTicketStatus(ticketId, next)
                                                val refreshed = HelpdeskPortalClient.fetchHelpdeskTicketDetail(ticketId)
                                                // dto is a fixed val, so the refreshed ticket
                                                // reaches the screen only through detail. This
                                                // instance keeps showing the old dto.
                                                detail.value = refreshed
                                                // Underscores become spaces, so "in_progress" shows
                                                // as "in progress".
                                                status.value = "Status updated to ${next.replace('_', ' ')}."
                                            } catch (e: Exception) {
                                                status.value = "Failed: ${e.message}"
                                            } finally {
                                                // Runs on success and on failure, so the chips and
                                                // the Send button always become enabled again.
                                                busy.value = false
                                            }
                                        }
                                    }
                                },
                                enabled = !busy.value,
                                label = { Text(next.replace('_', ' ')) },
                            )
                        }
                    }
                }
                Text(text = "Thread", style = MaterialTheme.typography.labelLarge)
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.weight(1f).padding(vertical = 8.dp),
                ) {
                    val messages = d.messages
                    items(
                        count = messages.size,
                        key = { index -> messages[index].id ?: messages[index].hashCode() },
                    ) { index ->
                        MessageItem(message = messages[index])
                    }
                    // The attachments header is added only when at least one attachment exists.
                    if (d.attachments.isNotEmpty()) {
                        item {
                            Text(text = "Attachments", style = MaterialTheme.typography.labelMedium)
                        }
                        val attachments = d.attachments
                        items(
                            count = attachments.size,
                            key = { index -> attachments[index].id },
                        ) { index ->
                            AttachmentItem(
                                attachment = attachments[index],
                                onOpenPdf = onOpenPdf,
                                scope = scope,
                                context = context,
                                ticketId = ticketId,
                                busy = busy,
                                status = status,
                            )
                        }
                    }
                }
                val st = status.value
                if (st != null) {
                    Text(
                        text = st,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(bottom = 4.dp),
                    )
                }
                if (!closed) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = internalNote.value,
                            onCheckedChange = { internalNote.value = it },
                        )
                        Text("Internal note (not visible to employee)")
                    }
                    val replyText = reply.value
                    OutlinedTextField(
                        value = replyText,
                        onValueChange = { reply.value = it },
                        label = { Text("Reply") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                    // Whitespace-only replies cannot be sent, and sending is disabled while
                    // another request runs.
                    val replyEnable = !busy.value && replyText.isNotBlank()
                    Button(
                        onClick = {
                            busy.value = true
                            scope.launch {
                                try {
                                    // The draft is read and trimmed when the coroutine runs, not
                                    // when the button is drawn.
                                    val text = reply.value.trim()
                                    HelpdeskPortalClient.postHelpdeskMessage(
                                        ticketId,
                                        text,
                                        internalNote.value,
                                    )
                                    val refreshed = HelpdeskPortalClient.fetchHelpdeskTicketDetail(ticketId)
                                    detail.value = refreshed
                                    // The draft is cleared only after both the post and the
                                    // refetch succeed. On failure the text stays in the field so
                                    // it can be sent again.
                                    reply.value = ""
                                } catch (e: Exception) {
                                    status.value = "Failed: ${e.message}"
                                } finally {
                                    busy.value = false
                                }
                            }
                        },
                        enabled = replyEnable,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    ) {
                        Text("Send reply")
                    }
                }
            }
        }
    }
}
