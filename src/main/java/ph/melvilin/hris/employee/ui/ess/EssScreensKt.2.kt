package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.DtrEntryDto
import ph.melvilin.hris.employee.ui.components.OfflineBanner

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DtrEssScreen(onBack: () -> Unit) {
    // Captured once per composition entry, so recompositions never snap the view back to the
    // current month.
    val now = remember { YearMonth.now() }
    var year by remember { mutableIntStateOf(now.year) }
    var month by remember { mutableIntStateOf(now.monthValue) }
    var entries by remember { mutableStateOf<List<DtrEntryDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    var offlineNote by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The application object must be an HrisApp, or this cast throws ClassCastException.
    val app = LocalContext.current.applicationContext as HrisApp
    fun load() {  }
    // Keyed on Unit, this runs only on first composition. Month changes do not re-trigger it, so
    // each month button calls load() itself.
    LaunchedEffect(Unit) { load() }
    // The title pads the month to two digits, so month 3 reads "03".
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("DTR ${year}-${month.toString().padStart(2, '0')}") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).padding(12.dp)) {
            OfflineBanner(offlineNote)
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // YearMonth handles the year rollover: stepping back from 2024-01 gives 2023-12,
                // and stepping forward from 2023-12 gives 2024-01.
                OutlinedButton(onClick = {
                    val prev = YearMonth.of(year, month).minusMonths(1)
                    year = prev.year; month = prev.monthValue
                    load()
                }) { Icon(Icons.Filled.ChevronLeft, contentDescription = "Previous month") }
                OutlinedButton(onClick = {
                    val next = YearMonth.of(year, month).plusMonths(1)
                    year = next.year; month = next.monthValue
                    load()
                }) { Icon(Icons.Filled.ChevronRight, contentDescription = "Next month") }
            }
            error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            LazyColumn(modifier = Modifier.padding(top = 8.dp)) {
                // The placeholder appears only when there is no error, so an error message is
                // never paired with a misleading "nothing logged".
                if (entries.isEmpty() && error == null) item {
                    Text("No days logged for this month yet.")
                }
                // Keys must be unique within the list. Lazy lists throw on duplicate keys, so two
                // entries with the same id would crash this screen.
                items(entries, key = { it.id }) { DtrRow(it) }
            }
        }
    }
}

@Composable
private fun DtrRow(entry: DtrEntryDto) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column {
            Text(entry.entryDate, fontWeight = FontWeight.Medium)
            // A missing clock-in or clock-out shows as "-" instead of "null".
            Text("In: ${entry.timeIn ?: "-"}   Out: ${entry.timeOut ?: "-"}")
            entry.source?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
