package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ph.melvilin.hris.employee.ui.components.OfflineBanner

@Composable
private fun LazyItemScope.PayslipNoteItem(note: String) {
    // Each note is its own list item, rendered through OfflineBanner.
    OfflineBanner(note)
}
