package ph.melvilin.hris.employee.ui.ess

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto
import ph.melvilin.hris.employee.data.api.MultipartHelper
import ph.melvilin.hris.employee.data.api.userMessage

private suspend fun uploadDocuments(
    pickedUris: MutableState<List<Uri>>,
    context: Context,
    categoryId: MutableIntState,
    uploadDescription: MutableState<String>,
    uploadTitle: MutableState<String>,
    status: MutableState<String>,
    uploading: MutableState<Boolean>,
    docs: MutableState<List<EmployeeDocumentDto>>,
    uploadBusy: MutableState<Boolean>,
    reloadDocs: suspend (MutableState<List<EmployeeDocumentDto>>) -> Unit,
) {
    try {
        val parts =
            pickedUris.value.map { uri ->
                MultipartHelper.filePart(context, uri, "files")
            }
        // A category id of zero or below sends no category part.
        val category = categoryId.intValue.takeIf { it > 0 }?.let { MultipartHelper.textPart(it.toString()) }
        // A blank description sends no part at all; the title part is always sent, even when
        // empty.
        val descriptionPart = uploadDescription.value.trim().takeIf { it.isNotBlank() }?.let { MultipartHelper.textPart(it) }
        ApiClient.api.uploadDocument(MultipartHelper.textPart(uploadTitle.value.trim()), descriptionPart, category, parts)
        status.value = "Document uploaded."
        uploading.value = false
        // Fields are cleared only after the upload call returns, so a failed upload keeps the
        // picked files and text for another try.
        uploadTitle.value = ""
        uploadDescription.value = ""
        pickedUris.value = emptyList()
        reloadDocs(docs)
    } catch (e: Exception) {
        status.value = "Upload failed: ${e.userMessage()}"
    } finally {
        // The submit button is released whether the upload worked or not.
        uploadBusy.value = false
    }
}
