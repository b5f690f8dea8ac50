package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ph.melvilin.hris.employee.ui.components.OfflineBanner

/**
 * List item that shows the offline note in a banner; the item scope goes unused.
 */
internal class OfflineNoteItem(
    private val note: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        OfflineBanner(note)
    }
}
