package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.CertificateRequestDto
import ph.melvilin.hris.employee.ui.components.OfflineBanner

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun CertificateEssScreen(
    onBack: () -> Unit,
    openPdf: (kind: String, request: suspend () -> ResponseBody) -> Unit,
) {
    // Starts at 1, which is the "COE" option in the formal request list below.
    var type by remember { mutableIntStateOf(1) }
    var purpose by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var history by remember { mutableStateOf<List<CertificateRequestDto>>(emptyList()) }
    var offlineNote by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp

    // Loads the request history and the offline note shown above it.
    suspend fun reloadHistory() {
        val s = app.contentStore.certificateRequests(limit = 20)
        history = s.data
        offlineNote = s.stale()
    }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            reloadHistory()
        } catch (e: Exception) {
            // The history keeps its previous content when loading fails.
        }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Certificate") },
            navigationIcon = { TextButton(onClick = onBack) { Text("Back") } },
        )
    }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OfflineBanner(offlineNote)
            Text("Instant PDF", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { openPdf("ServiceRecord") { app.repository.serviceRecordPdfBody() } },
                    modifier = Modifier.weight(1f),
                ) { Text("Service record") }
                OutlinedButton(
                    onClick = { openPdf("COE") { app.repository.certificateOfEmploymentPdfBody(purpose) } },
                    modifier = Modifier.weight(1f),
                ) { Text("COE (purpose below)") }
            }
            Text("Formal request", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The numeric codes are what submitCertificateRequest receives as the type. The
                // selected option is marked by wrapping its label in brackets, since this button
                // has no selected state of its own.
                listOf(1 to "COE", 2 to "Service record", 3 to "ITR", 4 to "Other").forEach { (value, label) ->
                    OutlinedButton(onClick = { type = value }) { Text(if (type == value) "[$label]" else label) }
                }
            }
            OutlinedTextField(purpose, { purpose = it }, label = { Text("Purpose") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        runCatching { app.repository.submitCertificateRequest(type, purpose) }
                            .onSuccess {
                                status = "Submitted."
                                // The purpose is cleared only on success, so a failed submission
                                // keeps the text for a retry.
                                purpose = ""
                                // The history is refreshed after a successful submit so the new
                                // request can appear without reopening the screen.
                                val s = app.contentStore.certificateRequests(limit = 20)
                                history = s.data
                                offlineNote = s.stale()
                            }
                            .onFailure { status = userMessage(it) }
                        // This runs after either outcome and re-enables the button. While busy is
                        // true the button is disabled, which blocks double submission.
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (busy) "Submitting..." else "Submit formal request") }
            // The heading is hidden along with the list when there is no history.
            if (history.isNotEmpty()) {
                Text("Request history", style = MaterialTheme.typography.labelLarge)
                // Null fields are dropped before joining. A row with status "Pending" and no
                // createdAt shows just "Pending". A row with no certType falls back to "Request"
                // plus its id.
                history.forEach { row ->
                    ListItem(
                        headlineContent = { Text(row.certType ?: "Request ${row.id}") },
                        supportingContent = { Text(listOfNotNull(row.status, row.createdAt).joinToString(" | ")) },
                    )
                }
            }
        }
    }
}
