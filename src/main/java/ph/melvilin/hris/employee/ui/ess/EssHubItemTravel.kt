/*
 * Draws the travel orders row of the ESS hub. Clicking it sets the shared nullable section state
 * to "travel", and the row never sets it back to null.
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
 * Both texts are literal strings and the styles come from MaterialTheme, so the row follows the
 * current theme's typography and colours.
 */
@Composable
private fun LazyItemScope.EssHubItemTravel(section: MutableState<String?>) {
    ListItem(
        modifier = Modifier.clickable { section.value = "travel" },
        headlineContent = {
            Text("Travel Orders", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Business travel requests", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
