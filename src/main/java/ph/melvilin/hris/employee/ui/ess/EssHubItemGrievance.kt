/*
 * Shows the grievances row of the ESS hub list, which writes "grievance" into the shared section
 * state when clicked. Note that the key is singular while the headline reads Grievances.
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
 * Only the click handler touches the state, and the headline and supporting texts are static.
 */
@Composable
private fun LazyItemScope.EssHubItemGrievance(section: MutableState<String?>) {
    ListItem(
        modifier = Modifier.clickable { section.value = "grievance" },
        headlineContent = {
            Text("Grievances", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Submit a concern or complaint", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
