package ph.melvilin.hris.employee.ui.attendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.data.api.AttendanceTodayDto

/**
 * Today's record: the four punch times (a dash when absent), hours worked, late and undertime
 * minutes when non-zero, then the server's next action and remarks when present.
 */
@Composable
fun AttendanceSummaryCard(today: AttendanceTodayDto) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "Today${today.date?.let { " · $it" }.orEmpty()}",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        Text(
            listOf(
                "Login ${today.loginTime ?: "—"}",
                "Break Out ${today.breakOutTime ?: "—"}",
                "Break In ${today.breakInTime ?: "—"}",
                "Logout ${today.logoutTime ?: "—"}",
            ).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        Text(
            today.totalHoursWorkedLabel ?: "Hours worked: ${"%.2f".format(today.totalHoursWorked)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
        )
        if (today.lateMinutes > 0 || today.undertimeMinutes > 0) {
            Text(
                "Late ${today.lateMinutes} min · Undertime ${today.undertimeMinutes} min",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
        today.nextAction?.let {
            Text("Next: $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
        today.remarks?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}
