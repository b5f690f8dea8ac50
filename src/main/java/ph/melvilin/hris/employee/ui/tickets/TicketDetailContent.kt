package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.TicketDetailDto
import ph.melvilin.hris.employee.ui.components.OfflineBanner

/**
 * Renders one ticket's detail screen from state owned by the caller. The MutableState values are
 * written here and are also handed to the send, cancel and attachment actions.
 */
internal class TicketDetailContent(
  private val dto: TicketDetailDto?,
  private val onOpenPdf: () -> Unit,
  private val scope: CoroutineScope,
  private val context: Context,
  private val ticketId: Int,
  private val canReply: Boolean,
  private val offlineNote: MutableState<String?>,
  private val status: MutableState<String?>,
  private val busy: MutableState<Boolean>,
  private val reply: MutableState<String>,
  private val pickAttach: ManagedActivityResultLauncher<String, Uri?>,
  private val app: HrisApp,
  private val canCancel: Boolean,
  private val detail: MutableState<TicketDetailDto?>,
) {
  @Composable
  operator fun invoke(padding: PaddingValues) {
    Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
      OfflineBanner(offlineNote.value)
      // While there is no detail yet, a status message (such as an error) replaces the loading
      // text.
      if (dto == null) {
        Text(status.value ?: "Loading…")
      } else {
        Text(dto.subject.orEmpty(), style = MaterialTheme.typography.titleMedium)
        Text(
          listOfNotNull(dto.status, dto.category, dto.priority).joinToString(" · "),
          style = MaterialTheme.typography.bodySmall,
          modifier = Modifier.padding(bottom = 8.dp),
        )
        if (!dto.description.isNullOrBlank()) {
          Text(dto.description, modifier = Modifier.padding(bottom = 12.dp))
        }
        Text("Thread", style = MaterialTheme.typography.labelLarge)
        // weight(1f) gives the thread all leftover height, keeping the reply box and buttons
        // pinned below it.
        LazyColumn(modifier = Modifier.weight(1f).padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
          // Messages without an id fall back to hashCode() as their key. LazyColumn keys must be
          // unique across the whole list, attachment keys included.
          items(dto.messages.size, key = { index ->
            dto.messages[index].let { message -> message.id ?: message.hashCode() }
          }) { index ->
            TicketMessageItem(dto.messages, index)
          }
          if (dto.attachments.isNotEmpty()) {
            item { AttachmentsHeading() }
            items(dto.attachments.size, key = { index -> dto.attachments[index].id }) { index ->
              AttachmentItem(dto.attachments, index, onOpenPdf, scope, context, ticketId, busy, status)
            }
          }
        }
        status.value?.let { s -> Text(s, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(bottom = 4.dp)) }
        if (canReply) {
          OutlinedTextField(
            value = reply.value,
            onValueChange = { reply.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ReplyLabel() },
            minLines = 2,
          )
          Row(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
          ) {
            OutlinedButton(
              onClick = { pickAttach.launch("*/*") },
              enabled = !busy.value,
            ) { AttachFileButtonLabel() }
            Button(
              onClick = {
                busy.value = true
                scope.launch {
                  sendTicketReply(ticketId, reply, status, app, detail, offlineNote, busy)
                }
              },
              enabled = !busy.value && reply.value.isNotBlank(),
            ) { SendLabel() }
            if (canCancel) {
              OutlinedButton(
                onClick = {
                  busy.value = true
                  scope.launch { cancelTicket(ticketId, status, app, detail, offlineNote, busy) }
                },
                enabled = !busy.value,
              ) { CancelLabel() }
            }
          }
        }
      }
    }
  }
}
