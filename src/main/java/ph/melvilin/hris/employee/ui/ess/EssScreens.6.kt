package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.math.RoundingMode
import java.time.LocalDate
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.OvertimeAuthorityDto
import ph.melvilin.hris.employee.data.api.OvertimeEntryDto
import ph.melvilin.hris.employee.data.api.userMessage

/** Resolves the chosen authority id from chips or manual fallback field. */
private fun resolvedAuthorityId(
    authorityId: MutableIntState,
    text: MutableState<String>,
): Int? {
    // Zero means no chip is picked, so a chip choice always wins over the typed id. The typed id
    // is only reached when the list is empty and nothing is picked. Returns null when the text
    // does not parse as an integer, e.g. "12a" or blank.
    authorityId.intValue.takeIf { it != 0 }?.let { return it }
    return text.value.trim().toIntOrNull()
}

private suspend fun reload(
    api: ApiService,
    authorities: MutableState<List<OvertimeAuthorityDto>>,
    entries: MutableState<List<OvertimeEntryDto>>,
    authorityId: MutableIntState,
) {
    // Authorities are fetched first. If that call throws, the entries are not refreshed and keep
    // their old value.
    val a = api.overtimeAuthorities()
    authorities.value = a
    // Every reload moves the selection back to the first authority and drops any earlier pick. It
    // becomes 0 when the list is empty, which hands control to the manual id field.
    authorityId.intValue = a.firstOrNull()?.authorityId ?: 0
    entries.value = api.overtimeEntries()
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun OvertimeEssScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as HrisApp
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()

    val authorities = remember { mutableStateOf<List<OvertimeAuthorityDto>>(emptyList()) }
    val entries = remember { mutableStateOf<List<OvertimeEntryDto>>(emptyList()) }
    val pickedAuthorityId = remember { mutableIntStateOf(0) }
    val authorityIdText = remember { mutableStateOf("") }
    // LocalDate.toString gives ISO form, e.g. "2024-03-05", which matches the YYYY-MM-DD hint.
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    val timeFrom = remember { mutableStateOf("17:00") }
    val timeTo = remember { mutableStateOf("19:00") }
    val rate = remember { mutableStateOf("") }
    val status = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition. On failure both lists stay empty, so the
    // manual authority field is shown.
    LaunchedEffect(Unit) {
        try {
            reload(api, authorities, entries, pickedAuthorityId)
        } catch (e: Exception) {
            status.value = "Load failed: ${userMessage(e)}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Overtime") }, navigationIcon = { TextButton(onClick = onBack) { Text("Back") } })
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("File overtime", style = MaterialTheme.typography.titleSmall)
            // The numeric field replaces the chips only when no authorities came back.
            if (authorities.value.isEmpty()) {
                Text(
                    "No approved authorities for your department today.",
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = authorityIdText.value,
                    onValueChange = { authorityIdText.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Authority ID (numeric)") },
                    singleLine = true,
                )
            } else {
                Text("Authority", style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    authorities.value.forEach { a ->
                        FilterChip(
                            selected = pickedAuthorityId.intValue == a.authorityId,
                            onClick = { pickedAuthorityId.intValue = a.authorityId },
                            label = { Text("#${a.authorityId}") },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = date.value,
                onValueChange = { date.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Date (YYYY-MM-DD)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = timeFrom.value,
                onValueChange = { timeFrom.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Time from (HH:MM)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = timeTo.value,
                onValueChange = { timeTo.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Time to (HH:MM)") },
                singleLine = true,
            )
            // A blank rate is left to the server default, as the label states.
            OutlinedTextField(
                value = rate.value,
                onValueChange = { rate.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("OT rate (blank = server default)") },
                singleLine = true,
            )
            // The enabled check only tests that the fields are present, not their format. "25:99"
            // or "2024-13-40" still enable Submit, and parsing is left to submitOvertime.
            Button(
                onClick = {
                    busy.value = true
                    scope.launch {
                        submitOvertime(
                            app, pickedAuthorityId, authorityIdText, date, timeFrom, timeTo,
                            rate, status, api, authorities, entries, busy,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value &&
                    resolvedAuthorityId(pickedAuthorityId, authorityIdText) != null &&
                    date.value.isNotBlank() &&
                    timeFrom.value.isNotBlank() &&
                    timeTo.value.isNotBlank(),
            ) {
                if (busy.value) {
                    // The fixed 18dp height keeps the spinner from growing the button while busy.
                    CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp)
                } else {
                    Text("Submit")
                }
            }
            // This shows both load and submit messages. A null value hides the line.
            status.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

            Text("History", modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
            // Hours are shown with two decimals, rounded HALF_UP. For example, 1.125 shows as
            // "1.13" and 2 shows as "2.00". Null hours show as "?".
            entries.value.forEach { o ->
                ListItem(
                    headlineContent = {
                        val h = o.hours?.setScale(2, RoundingMode.HALF_UP)?.toPlainString() ?: "?"
                        Text("${o.otDate ?: "—"} · $h hrs · ${o.status ?: ""}")
                    },
                    supportingContent = { Text("${o.startTime ?: ""} – ${o.endTime ?: ""}") },
                )
            }
            if (entries.value.isEmpty()) {
                Text("No overtime entries yet.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
