package ph.melvilin.hris.employee.ui.ess

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.DocumentCategoryDto
import ph.melvilin.hris.employee.data.api.DocumentFileDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto
import ph.melvilin.hris.employee.data.api.userMessage

// ── Documents ─────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DocumentsEssScreen(
    onBack: () -> Unit,
    openMedia: (String, suspend () -> ResponseBody, String, String) -> Unit,
) {
    val docs = remember { mutableStateOf<List<EmployeeDocumentDto>>(emptyList()) }
    val expandedId = remember { mutableStateOf<Int?>(null) }
    val filesByDoc = remember { mutableStateOf<Map<Int, List<DocumentFileDto>>>(emptyMap()) }
    val loadingFiles = remember { mutableStateOf<Int?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    val uploading = remember { mutableStateOf(false) }
    val uploadTitle = remember { mutableStateOf("") }
    val uploadDescription = remember { mutableStateOf("") }
    val categories = remember { mutableStateOf<List<DocumentCategoryDto>>(emptyList()) }
    // Zero means no category chosen; once categories load, the first one becomes the default.
    val selectedCategoryId = remember { mutableIntStateOf(0) }
    val pendingUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploadInProgress = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // An empty result, as when the picker is dismissed, leaves the earlier selection as it is.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) pendingUris.setPickedUris(uris)
    }

    // Keyed on Unit, so the list loads once each time the screen enters composition.
    LaunchedEffect(Unit) {
        try { docs.reloadDocs() } catch (e: Exception) { status.setStatus("Load failed: ${e.userMessage()}") }
    }
    // Categories are fetched when the upload form is opened.
    LaunchedEffect(uploading.flagOf()) {
        // The effect reruns on every toggle, closing included; closing returns here without
        // fetching.
        if (!uploading.flagOf()) return@LaunchedEffect
        try {
            val list = ApiClient.api.documentCategories().items
            categories.setCategories(list)
            // A category already chosen survives reopening the form; only the unset value is
            // replaced.
            if (selectedCategoryId.categoryIdOf() == 0 && list.isNotEmpty()) {
                selectedCategoryId.setCategoryId(list.first().id)
            }
        } catch (e: Exception) {
            status.setStatus("Could not load categories: ${e.userMessage()}")
        }
    }

    androidx.compose.material3.Scaffold(
        topBar = {
            androidx.compose.material3.TopAppBar(
                title = { Text("Personnel documents") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad).padding(8.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
        ) {
            status.statusOf()?.let { item { Text(it) } }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Cancel only hides the form; title, description and chosen files stay for the
                    // next opening.
                    TextButton(onClick = { uploading.value = !uploading.flagOf() }) {
                        Text(if (uploading.flagOf()) "Cancel" else "Upload a document")
                    }
                    if (uploading.flagOf()) {
                        OutlinedTextField(
                            value = uploadTitle.value,
                            onValueChange = { uploadTitle.value = it },
                            label = { Text("Title") },
                        )
                        OutlinedTextField(
                            value = uploadDescription.value,
                            onValueChange = { uploadDescription.value = it },
                            label = { Text("Description") },
                        )
                        TextButton(onClick = { pickLauncher.launch("*/*") }) {
                            Text("Choose files (${pendingUris.value.size})")
                        }
                    }
                }
            }
            // Hidden while a status is shown, so a failed load does not read as an empty record
            // list.
            if (docs.docsOf().isEmpty() && status.statusOf() == null) item { Text("(no HR records yet)") }
            // Ids serve as item keys and must be unique; LazyColumn throws on duplicate keys.
            items(docs.docsOf(), key = { it.id }) { d ->
                Text(d.id.toString(), Modifier.clickable {
                    // Tapping the open document closes it, and only one document is open at a
                    // time.
                    expandedId.value = if (expandedId.value == d.id) null else d.id
                })
            }
        }
    }
}
