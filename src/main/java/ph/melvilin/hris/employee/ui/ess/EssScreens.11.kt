package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Pencil
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.PdsDetailDto
import ph.melvilin.hris.employee.data.api.PdsListItemDto
import ph.melvilin.hris.employee.data.api.userMessage

// Personal Data Sheet screen: lists the employee's PDS records and shows an editable
// detail view (family names) for the selected one.
@Composable
private fun PdsEssScreen(onBack: () -> Unit) {
    var items by remember { mutableStateOf<List<PdsListItemDto>>(emptyList()) }
    var detail by remember { mutableStateOf<PdsDetailDto?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once each time the screen enters composition. A failed load leaves the list empty and
    // shows the reason instead.
    LaunchedEffect(Unit) {
        try {
            items = ApiClient.api.pdsList().items
        } catch (e: Exception) {
            status = "Load failed: ${e.userMessage()}"
        }
    }

    // Clears any earlier message first, so an old error is not shown next to the new detail. On
    // failure, detail stays null and the error appears on the list.
    fun openDetail(item: PdsListItemDto) {
        status = null
        scope.launch {
            runCatching {
                detail = ApiClient.api.pdsDetail(item.id)
            }.onFailure { status = it.userMessage() }
        }
    }

    val cur = detail
    if (cur != null) {
        // Keyed on the record id, so opening another record seeds fresh fields. A save keeps the
        // same id, so the fields keep the typed text rather than being re-seeded from the server
        // reply.
        var spouse by remember(cur.id) { mutableStateOf(cur.spouse ?: "") }
        var father by remember(cur.id) { mutableStateOf(cur.father ?: "") }
        var mother by remember(cur.id) { mutableStateOf(cur.mother ?: "") }
        // Not keyed on the id. This state is dropped when the view returns to the list, because
        // this branch leaves composition.
        var saving by remember { mutableStateOf(false) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("PDS → ${cur.stage}") },
                    navigationIcon = {
                        IconButton(onClick = { detail = null }) {
                            Icon(TablerIcons.ArrowLeft, contentDescription = "Back")
                        }
                    },
                )
            },
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keeps the first ten characters of the submitted value.
                Text("Submitted: ${cur.submittedDate?.take(10) ?: "—"}", style = MaterialTheme.typography.bodyMedium)
                OutlinedTextField(spouse, { spouse = it }, Modifier.fillMaxWidth(), label = { Text("Spouse") }, singleLine = true)
                OutlinedTextField(father, { father = it }, Modifier.fillMaxWidth(), label = { Text("Father") }, singleLine = true)
                OutlinedTextField(mother, { mother = it }, Modifier.fillMaxWidth(), label = { Text("Mother") }, singleLine = true)
                cur.motherMaidenName?.let {
                    Text("Mother maiden name: $it", style = MaterialTheme.typography.bodySmall)
                }
                Button(
                    onClick = {
                        saving = true
                        scope.launch {
                            runCatching {
                                val res = ApiClient.api.pdsPatch(
                                    cur.id,
                                    ph.melvilin.hris.employee.data.api.PdsPatchRequest(
                                        spouse = spouse,
                                        father = father,
                                        mother = mother,
                                    ),
                                )
                                // Copies the record captured when Save was tapped, replacing only
                                // the three names with what the server returned.
                                detail = cur.copy(
                                    spouse = res.spouse,
                                    father = res.father,
                                    mother = res.mother,
                                )
                                status = "Saved"
                            }.onFailure { status = it.userMessage() }
                            // Runs after both success and failure, because runCatching absorbs the
                            // error. The button re-enables either way.
                            saving = false
                        }
                    },
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (saving) "Saving…" else "Save family names") }
                // A missing count is shown as 0.
                Text("Education entries: ${cur.educationCount ?: 0}")
                Text("Work experience: ${cur.workExperienceCount ?: 0}")
                Text("Trainings: ${cur.trainingCount ?: 0}")
                Text("Eligibility: ${cur.eligibilityCount ?: 0}")
            }
        }
        // Stops here so the list scaffold is not composed underneath the detail view.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Personal Data Sheet") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(TablerIcons.ArrowLeft, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            // Back from the detail view does not clear status, so "Saved" or a save error still
            // shows at the top of the list.
            status?.let { item { Text(it, Modifier.padding(8.dp)) } }
            // Hidden when there is a message, so a load failure does not also claim there are no
            // records. It also shows while the first load is still running, because items start
            // empty.
            if (items.isEmpty() && status == null) {
                item { Text("No PDS records on file.", Modifier.padding(8.dp)) }
            }
            // Keys must be unique. A repeated id makes LazyColumn throw.
            items(items, key = { it.id }) { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(item.fullName.ifBlank { "PDS #${item.id}" }, style = MaterialTheme.typography.titleSmall)
                        Text(
                            "${item.stage}${item.submittedDate?.let { " · ${it.take(10)}" } ?: ""}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    IconButton(onClick = { openDetail(item) }) {
                        Icon(TablerIcons.Pencil, contentDescription = "Open PDS")
                    }
                }
            }
        }
    }
}
