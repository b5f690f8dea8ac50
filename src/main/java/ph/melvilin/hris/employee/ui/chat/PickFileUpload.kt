package ph.melvilin.hris.employee.ui.chat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.MultipartHelper
import ph.melvilin.hris.employee.data.api.userMessage

private class PickFileUpload(
    private val context: Context,
    private val uri: Uri,
    private val status: MutableState<String?>,
    private val pendingFileIds: MutableState<List<String>>,
    private val pendingFileName: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        try {
            val part = MultipartHelper.filePart(context, uri)
            val up = ApiClient.api.uploadChatFile(part)
            val ids = up.mapNotNull { it.id }
            // If no returned entry has an id, this is reported as a failure and the pending ids
            // and name stay unchanged.
            if (ids.isEmpty()) {
                status.value = "Upload returned no file id."
                return
            }
            // New ids are added to the ones already pending, so earlier uploads remain attached.
            pendingFileIds.value = pendingFileIds.value + ids
            pendingFileName.value = up.firstOrNull()?.originalFileName ?: "file"
            status.value = "Attached ${pendingFileName.value}. Add a message or Send."
        } catch (e: Exception) {
            status.value = "Upload failed: ${userMessage(e)}"
        } finally {
            // Runs on every path, including the early return and failures, so busy never stays
            // set.
            busy.value = false
        }
    }
}
