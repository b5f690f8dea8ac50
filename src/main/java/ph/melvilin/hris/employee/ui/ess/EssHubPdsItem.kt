package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

private class EssHubPdsItem(
    private val section: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("PDS (upload)") },
            modifier = Modifier.clickable { section.value = "pds" },
            supportingContent = { Text("Upload scanned Personal Data Sheet (PDF/image)") },
        )
    }
}
