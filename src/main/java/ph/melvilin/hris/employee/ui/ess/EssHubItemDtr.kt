/*
 * Draws one tappable row of the ESS hub list for the daily time record. Tapping it stores the key
 * "dtr" in the shared section state, which this row sets but never reads or clears.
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

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.EssHubItemDtr(section: MutableState<String?>) {
    ListItem(
        modifier = Modifier.clickable { section.value = "dtr" },
        headlineContent = {
            Text("Daily Time Record", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Clock In / Out records", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
