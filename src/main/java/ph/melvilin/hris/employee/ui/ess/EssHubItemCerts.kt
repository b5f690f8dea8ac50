/*
 * Shows the ESS hub row for HR forms and certificates. Because clickable wraps the whole ListItem,
 * a tap anywhere on the row sets the shared section state to "certs".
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
 * A repeated tap only writes "certs" again, because the row keeps no state of its own.
 */
@Composable
private fun LazyItemScope.EssHubItemCerts(section: MutableState<String?>) {
    ListItem(
        modifier = Modifier.clickable { section.value = "certs" },
        headlineContent = {
            Text("HR Forms / Certificates", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Request HR documents", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}
