package ph.melvilin.hris.employee.ui.ess

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.DocumentCategoryDto
import ph.melvilin.hris.employee.data.api.DocumentFileDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto
import ph.melvilin.hris.employee.data.api.userMessage
import okhttp3.ResponseBody

// onOpenFile receives (title, download, content type, file name).
@Composable
fun DocumentsEssScreen(onOpenFile: (String, suspend () -> ResponseBody, String?, String) -> Unit) {
    var documents by remember { mutableStateOf<List<EmployeeDocumentDto>>(emptyList()) }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var fileMap by remember { mutableStateOf<Map<Int, List<DocumentFileDto>>>(emptyMap()) }
    var loadingId by remember { mutableStateOf<Int?>(null) }
    var message by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var filter by remember { mutableStateOf("All") } // All / Approved / Pending / Denied
    var categories by remember { mutableStateOf<List<DocumentCategoryDto>>(emptyList()) }
    var categoryIndex by remember { mutableIntStateOf(0) }
    var pickedUris by remember { mutableStateOf<List<Uri>>(emptyList()) }
    var uploading by remember { mutableStateOf(false) }

    suspend fun reloadDocs() {
        documents = ApiClient.api.myDocuments().items
    }

    // Fetches a document's files once and caches them by document id.
    suspend fun loadFiles(docId: Int) {
        // A failed fetch stores no entry, so opening the document again retries. A successful one
        // is kept for the life of the screen, and reloading the documents does not clear it.
        if (fileMap.containsKey(docId)) return
        loadingId = docId
        try {
            // This builds a new map rather than changing the old one, so the state change is seen
            // and the open card recomposes.
            fileMap = fileMap + (docId to ApiClient.api.documentFiles(docId).items)
        } catch (e: Exception) {
            message = "Could not load files: ${e.userMessage()}"
        } finally {
            loadingId = null
        }
    }

    fun openFile(docId: Int, file: DocumentFileDto) {
        // Both the title and the file name fall back to file_<id>, e.g. file_42. The download is
        // passed as a lambda and only runs when onOpenFile calls it.
        onOpenFile(
            file.fileName ?: "file_${file.id}",
            { ApiClient.api.downloadDocumentFile(docId, file.id) },
            file.contentType,
            file.fileName ?: "file_${file.id}",
        )
    }

    // Keyed on Unit, so this runs once when the screen enters composition. On failure the list
    // stays empty and the error is shown.
    LaunchedEffect(Unit) {
        try {
            reloadDocs()
        } catch (e: Exception) {
            message = e.userMessage()
        }
    }

    // This runs again whenever the selection, list, search or filter changes, but loadFiles
    // returns at once for cached ids. Changing the selection while a fetch is running cancels that
    // fetch, and the finally block still clears loadingId.
    LaunchedEffect(selectedId, documents, query, filter) {
        val sel = selectedId
        if (sel != null) {
            loadFiles(sel)
        }
    }

    val visibleDocuments = filterDocuments(documents, query, filter)

    ShellScreen("All Documents", "ESS / Files & Vaults") {

        if (message.isNotEmpty()) { RegMessage(message); Spacer(Modifier.height(6.dp)) }

        Toolbar(
            query = query,
            onQueryChange = { query = it },
            placeholder = "Search name, type, or status…",
            filters = listOf("All", "Approved", "Pending", "Denied"),
            active = filter,
            onFilterChange = { filter = it },
        )
        Spacer(Modifier.height(8.dp))

        visibleDocuments.forEach { doc ->
            val isOpen = selectedId == doc.id
            val label = documentLabel(doc)

            // readable document card => click to expand files
            Section(if (isOpen) "$label  ▾" else label) {
                STRow("Issued", fmtDate(doc.validFrom).ifEmpty { "—" }, "Type" to (doc.documentType ?: "—"))

                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = {
                        selectedId = if (isOpen) null else doc.id
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaroonDark),
                ) {
                    Text(
                        if (isOpen) "Hide Files" else "View Files",
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.5.sp,
                    )
                }

                if (isOpen) {
                    Spacer(Modifier.height(6.dp))
                    when {
                        // The loading check comes first, so a card shows "Loading" rather than "No
                        // files" while a fetch is running. After a failed fetch the card falls
                        // back to "No files attached".
                        loadingId == doc.id ->
                            Text("Loading files…", fontSize = 11.sp, fontWeight = FontWeight.Black)
                        fileMap[doc.id].isNullOrEmpty() ->
                            Text("No files attached to this document.", fontSize = 11.sp, fontWeight = FontWeight.Black)
                        else -> Column {
                            fileMap[doc.id].orEmpty().forEach { file ->
                                KvRow(
                                    file.fileName ?: "file_${file.id}",
                                    "${file.contentType ?: "—"} · ${fmtFileSize(file.sizeBytes)}",
                                )
                                ActionButton(
                                    label = "View File",
                                    modifier = Modifier.padding(top = 4.dp, start = 2.dp),
                                    onClick = { openFile(doc.id, file) },
                                )
                            }
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        SectionTitle("DOCUMENT VAULT")
        // The max height gives the lazy list a bounded height. A lazy list measured with an
        // infinite height throws.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
            // Keys must be unique. Duplicate document ids would make the lazy list throw.
            items(visibleDocuments, key = { it.id }) { doc ->
                val title = documentTitle(doc)
                VaultItem(
                    title = title,
                    content = doc.summary.ifBlank { "No description available." },
                    detail = "Type: ${doc.documentType ?: "—"} · Status: ${doc.status ?: "—"}",
                    date = fmtDate(doc.validFrom).ifEmpty { "—" },
                )
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
