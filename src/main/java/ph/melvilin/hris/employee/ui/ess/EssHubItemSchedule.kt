/*
 * Draws one tappable ESS hub row for the schedule. A tap writes "schedule" into the shared
 * nullable section state, replacing whatever key it held before.
 */
package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun LazyItemScope.EssHubItemSchedule(section: MutableState<String?>) {
    // The supporting line is fixed text, so the shift times shown never change with any data.
    ListItem(
        modifier = Modifier.clickable { section.value = "schedule" },
        headlineContent = {
            Text("Schedule", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Tomorrow's shift: 08:00 AM – 05:00 PM", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
