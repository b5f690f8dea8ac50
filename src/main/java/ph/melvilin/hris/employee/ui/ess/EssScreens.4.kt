package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.Calendar
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.DtrEntryDto
import ph.melvilin.hris.employee.data.api.PayslipDto

@Composable
fun DtrEssScreen(onBack: () -> Unit) {
    val now = Calendar.getInstance()
    val year = remember { mutableIntStateOf(now.get(Calendar.YEAR)) }
    // Calendar.MONTH is zero-based, so adding 1 gives the 1..12 range that the arrows and the
    // request use.
    val month = remember { mutableIntStateOf(now.get(Calendar.MONTH) + 1) }
    val items = remember { mutableStateOf<List<DtrEntryDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val app = LocalContext.current.applicationContext as HrisApp

    fun load() {
        scope.launch {
            val result = app.offline.dtr(year.intValue, month.intValue)
            val data = result.data
            // The response may correct the requested period; non-positive values keep the current one.
            year.intValue = data.year.takeIf { it > 0 } ?: year.intValue
            month.intValue = data.month.takeIf { it > 0 } ?: month.intValue
            items.value = data.items
            offlineNote.value = result.offlineBanner
            // Real errors only: a cached fallback is signaled by offlineBanner instead.
            status.value =
                if (data.items.isEmpty() && result.networkError != null && result.syncedAtEpochMs == null) {
                    result.networkError
                } else {
                    null
                }
        }
    }

    // Writing a different year or month back from the response changes these keys, so this effect
    // runs again and loads once more for the corrected period.
    LaunchedEffect(year.intValue, month.intValue) {
        // Clears the previous period's error so it does not show while the new period loads.
        status.value = null
        load()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("My DTR") }, navigationIcon = { TextButton(onClick = onBack) { Text("Back") } })
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(12.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = {
                        if (month.intValue == 1) {
                            month.intValue = 12
                            year.intValue -= 1
                        } else {
                            month.intValue -= 1
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous") }
                    // Zero-padding the month gives labels such as "2024-03".
                    Text("${year.intValue}-${month.intValue.toString().padStart(2, '0')}")
                    IconButton(onClick = {
                        if (month.intValue == 12) {
                            month.intValue = 1
                            year.intValue += 1
                        } else {
                            month.intValue += 1
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next") }
                }
            }
            item { OfflineBanner(offlineNote.value) }
            item {
                if (status.value != null) Text(status.value!!, color = MaterialTheme.colorScheme.error)
            }
            item {
                // The empty message is hidden while an error is shown, so only one of the two
                // appears.
                if (items.value.isEmpty() && status.value == null) Text("No entries")
            }
            // Each entryDate must be unique within the list, because LazyColumn throws when two
            // items share a key.
            items(items.value.size, key = { items.value[it].entryDate }) { idx ->
                val entry = items.value[idx]
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(entry.entryDate, style = MaterialTheme.typography.titleSmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // A missing time or source is shown as a dash rather than "null".
                            Text("In: ${entry.timeIn ?: "—"} · ${entry.timeSourceIn ?: "—"}")
                            Text("Out: ${entry.timeOut ?: "—"} · ${entry.timeSourceOut ?: "—"}")
                        }
                    }
                }
            }
        }
    }
}

// Lists the employee's payslips; a row hands its PDF download to openPdf.
@Composable
private fun PayslipsEssScreen(onBack: () -> Unit, openPdf: (filename: String, download: suspend () -> ResponseBody) -> Unit) {
    val payslips = remember { mutableStateOf<List<PayslipDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val app = LocalContext.current.applicationContext as HrisApp

    // Keyed on Unit, so the list loads once each time the screen enters composition and is not
    // refreshed while it stays shown.
    LaunchedEffect(Unit) {
        val result = app.offline.payslips()
        val data = result.data
        payslips.value = data
        offlineNote.value = result.offlineBanner
        // Real errors only: a cached fallback is signaled by offlineBanner instead.
        if (data.isEmpty() && result.networkError != null && result.syncedAtEpochMs == null) {
            status.value = result.networkError
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Payslips") },
                navigationIcon = { TextButton(onClick = onBack) { Text("Back") } },
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(8.dp),
        ) {
            // The banner item is added only when there is a note, unlike the DTR screen, which
            // always passes the value through.
            offlineNote.value?.let { note ->
                item { OfflineBanner(note) }
            }
            status.value?.let { message ->
                item { Text(message, color = MaterialTheme.colorScheme.error) }
            }
            if (payslips.value.isEmpty() && status.value == null) {
                item { Text("No payslips") }
            }
            // Each payrollEntryId must be unique within the list, because LazyColumn throws on
            // duplicate keys.
            items(payslips.value.size, key = { payslips.value[it].payrollEntryId }) { idx ->
                PayslipRow(payslips.value[idx], openPdf)
            }
        }
    }
}
