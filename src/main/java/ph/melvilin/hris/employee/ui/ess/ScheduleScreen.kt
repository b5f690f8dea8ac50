/*
 * Shows the user's assigned work schedule and one year's holiday list on a single Compose screen.
 * ScheduleEssScreen keeps the schedule, the holidays, the selected year and an error message in
 * remembered state. A LaunchedEffect keyed on the year fetches both through ApiClient whenever the
 * year changes. The private composables only render what they are given: YearPicker reports a new
 * year through its callback, which starts the next fetch, and ScheduleSummary uses the error to
 * decide whether to show its empty text.
 */
package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.HolidayDto
import ph.melvilin.hris.employee.data.api.MyScheduleResponse
import ph.melvilin.hris.employee.data.api.userMessage
import java.time.LocalDate

// Keeps the first five characters, e.g. "HH:mm" out of "HH:mm:ss".
internal fun String?.timeHhMm(): String? = this?.take(5)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleEssScreen(onBack: () -> Unit) {
    var schedule by remember { mutableStateOf<MyScheduleResponse?>(null) }
    var holidays by remember { mutableStateOf<List<HolidayDto>>(emptyList()) }
    var year by remember { mutableIntStateOf(LocalDate.now().year) }
    var error by remember { mutableStateOf<String?>(null) }

    // Fetches the schedule before the holidays, so if the schedule call throws, the holiday list
    // keeps the previous year's items. The schedule is fetched again on every year change, though
    // only the holiday call takes the year.
    suspend fun reload() {
        schedule = ApiClient.api.mySchedule()
        holidays = ApiClient.api.scheduleHolidays(year).items
    }

    // Runs on first composition and again each time year changes, cancelling any fetch still
    // running for the old year. The error is cleared only after both calls succeed; on failure
    // both values keep their last contents.
    LaunchedEffect(year) {
        try {
            reload()
            error = null
        } catch (e: Exception) {
            error = e.userMessage()
        }
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("My schedule") }, navigationIcon = {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        })
    }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad).padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            error?.let { item { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) } }
            item { SectionLabel("Schedule") }
            // Passes the error so the summary does not claim that no schedule is assigned when the
            // load failed.
            item { ScheduleSummary(schedule, error) }
            item { SectionLabel("Holidays"); YearPicker(year) { year = it } }
            // Also shown while the first fetch runs and after a failed one, since holidays stays
            // empty then.
            if (holidays.isEmpty()) item { NoHolidays(year) }
            // Holiday ids serve as item keys, which Compose requires to be distinct within the
            // list.
            items(holidays, key = { it.id }) { h -> HolidayItem(h) }
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(text, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
}

// The assigned work schedule; times keep their leading HH:mm.
@Composable
private fun ScheduleSummary(schedule: MyScheduleResponse?, error: String?) {
    val w = schedule?.schedule
    if (w == null) {
        // While loading, after a failed load (the error shows above) and with no schedule assigned.
        if (error == null) Text("No work schedule assigned.", style = MaterialTheme.typography.bodySmall)
        return
    }
    Column {
        // Skips null parts: a name with no code shows the name alone, and if both are null the
        // line is empty.
        Text(listOfNotNull(w.name, w.code).joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
        Text("${w.timeIn.timeHhMm() ?: "—"} – ${w.timeOut.timeHhMm() ?: "—"}", style = MaterialTheme.typography.bodySmall)
        // The break line appears when either end is set, with a dash for the missing one.
        if (w.breakStart != null || w.breakEnd != null) {
            Text("Break ${w.breakStart.timeHhMm() ?: "—"} – ${w.breakEnd.timeHhMm() ?: "—"}", style = MaterialTheme.typography.bodySmall)
        }
        w.totalHours?.let { Text("$it hours a day", style = MaterialTheme.typography.bodySmall) }
        if (w.isFlexible) Text("Flexible time", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun YearPicker(year: Int, onChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The year has no bound in either direction; each tap moves it by one.
        IconButton({ onChange(year - 1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous year") }
        Text("$year")
        IconButton({ onChange(year + 1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next year") }
    }
}

@Composable
private fun NoHolidays(year: Int) {
    Text("No holidays listed for $year.", style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun HolidayItem(h: HolidayDto) {
    ListItem(
        headlineContent = { Text(h.name ?: "Holiday") },
        supportingContent = { Text(listOfNotNull(h.date?.take(10), h.type).joinToString(" · ")) },
    )
}
