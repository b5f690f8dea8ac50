/*
 * Uploads a picked file as a ticket attachment, then reloads the ticket detail so it includes the
 * new file. Success and failure messages go into status, and busy is cleared at the end either
 * way.
 */
package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.MultipartHelper
import ph.melvilin.hris.employee.data.api.TicketDetailDto
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun uploadAttachment(
    context: Context,
    uri: Uri,
    ticketId: Int,
    detail: MutableState<TicketDetailDto?>,
    status: MutableState<String?>,
    busy: MutableState<Boolean>,
    app: HrisApp,
    offlineNote: MutableState<String?>,
) {
    try {
        val part = MultipartHelper.filePart(context, uri)
        ApiClient.api.uploadTicketAttachment(ticketId, part)
        status.value = "Attachment uploaded."
        // Reload runs only after the upload returns. Any exception it throws is caught below and
        // reported as an upload failure, replacing the success message.
        reload(app, ticketId, detail, offlineNote, status)
    } catch (e: Exception) {
        status.value = "Upload failed: ${userMessage(e)}"
    } finally {
        busy.value = false
    }
}
