package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TicketTabsItem(
    private val tabIndex: Int,
    private val onTabChange: (Int) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Index 0 is Open and 1 is Closed; any other tabIndex leaves both unselected, and
        // onTabChange gets the tapped index.
        PrimaryTabRow(selectedTabIndex = tabIndex) {
            Tab(
                selected = tabIndex == 0,
                onClick = { onTabChange(0) },
                text = { Text("Open") },
            )
            Tab(
                selected = tabIndex == 1,
                onClick = { onTabChange(1) },
                text = { Text("Closed") },
            )
        }
    }
}
