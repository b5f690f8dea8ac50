/*
 * Renders the overtime row of the ESS hub list. A click assigns "ot" to the shared section state,
 * which each of the other rows overwrites with its own key.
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
 * It takes the state itself rather than a callback and assigns section.value directly, so the
 * caller owns and reads that state.
 */
@Composable
private fun LazyItemScope.EssHubItemOt(section: MutableState<String?>) {
    ListItem(
        modifier = Modifier.clickable { section.value = "ot" },
        headlineContent = {
            Text("Overtime (OT)", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("OT hours & status", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
