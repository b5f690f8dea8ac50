/*
 * Draws the ticket list's two-tab header as a lazy list item. tabIndex picks the highlighted tab,
 * and onTabChange receives the index of the tab that was clicked.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class HelpdeskTicketListTabsItem(
    private val tabIndex: Int,
    private val onTabChange: (Int) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    // The compose compiler turns this lambda into the (scope, composer, changed) form used by invoke.
    private val content: @Composable LazyItemScope.() -> Unit = {
        PrimaryTabRow(selectedTabIndex = tabIndex) {
            // These indices must match the tabIndex values the caller passes, with 0 for Active
            // and 1 for Resolved.
            Tab(selected = tabIndex == 0, onClick = { onTabChange(0) }, text = { Text("Active") })
            Tab(selected = tabIndex == 1, onClick = { onTabChange(1) }, text = { Text("Resolved") })
        }
    }

    /**
     * Passes the call on to the compiled form of content.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        (content as Function3<LazyItemScope, Composer, Int, Unit>)(itemScope, composer, changed)
    }
}
