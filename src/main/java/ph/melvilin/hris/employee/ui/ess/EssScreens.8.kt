package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.GrievanceDto
import ph.melvilin.hris.employee.data.api.userMessage

// The grievance screen: keeps its form and history state, reloads the list when
// first shown, and submits new grievances.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun GrievanceEssScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Throws ClassCastException if the application object is not an HrisApp.
    val app = context.applicationContext as HrisApp
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()
    // The state object itself is passed to reloadGrievances so it can replace the list that the
    // items delegate reads.
    val itemsState = remember { mutableStateOf<List<GrievanceDto>>(emptyList()) }
    var items by itemsState
    var nature by remember { mutableIntStateOf(1) }
    var description by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Keyed on Unit, so the list loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            reloadGrievances(api, itemsState)
        } catch (e: Exception) {
            // On failure the list stays empty, so the "No grievances yet." text also appears
            // beneath this message.
            status = "Load failed: ${e.userMessage()}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("") }, navigationIcon = { BackNavigation(onBack) })
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("File grievance", style = MaterialTheme.typography.titleSmall)
            Text("Nature", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                NatureChips(nature) { nature = it }
            }
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description") },
                minLines = 3,
            )
            // Stays disabled while busy and while the description is blank or whitespace only.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // nature and description are read when the coroutine starts, so edits made
                        // while it runs are not sent.
                        submitGrievance(api, nature, description, { status = it }, { items = it }, { busy = it })
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && description.isNotBlank(),
            ) {
                submitButtonLabel(busy)
            }
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

            Text("History", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            for (g in items) {
                ListItem(
                    headlineContent = { GrievanceTitle(g) },
                    supportingContent = { GrievanceSubtitle(g) },
                )
            }
            if (items.isEmpty()) {
                Text("No grievances yet.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
