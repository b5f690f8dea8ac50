package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.DocumentFileDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto

/**
 * Binds one document to the shared file map, loading marker and status text so its files load with
 * a single suspend call.
 */
private class LoadDocumentFiles(
    private val doc: EmployeeDocumentDto,
    private val filesByDoc: MutableState<Map<Int, List<DocumentFileDto>>>,
    private val loadingFiles: MutableState<Int>,
    private val status: MutableState<String>,
) {
    suspend operator fun invoke() {
        // The document's id is passed to loadFiles as the key.
        loadFiles(filesByDoc, loadingFiles, status, doc.id)
    }
}
