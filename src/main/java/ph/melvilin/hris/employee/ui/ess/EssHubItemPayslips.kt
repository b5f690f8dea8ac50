/*
 * Renders a clickable ESS hub row for payslips. Its only effect is to set the shared section state
 * to "payslips", and any composable reading that MutableState then recomposes.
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
private fun LazyItemScope.EssHubItemPayslips(section: MutableState<String?>) {
    // The headline uses bodyMedium at medium weight and the supporting text uses bodySmall in
    // onSurfaceVariant, the same as the other hub rows.
    ListItem(
        modifier = Modifier.clickable { section.value = "payslips" },
        headlineContent = {
            Text("Payslips", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Salary statements", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
