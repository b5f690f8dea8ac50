package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.runtime.Composable
import ph.melvilin.hris.employee.ui.components.OfflineBanner

/**
 * List item that shows the offline note in a banner.
 */
@Composable
internal fun OfflineNote(note: String) {
    OfflineBanner(note)
}
