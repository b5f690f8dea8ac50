package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The hub's tabs, shown to HR helpdesk users: index 0 is the user's own tickets and 1 the HR
 * inbox (TicketsHub shows the inbox for tab 1); onTabChange gets the tapped index.
 */
@Composable
internal fun InboxTabs(
    tabIndex: Int,
    onTabChange: (Int) -> Unit,
) {
    PrimaryTabRow(selectedTabIndex = tabIndex) {
        Tab(
            selected = tabIndex == 0,
            onClick = { onTabChange(0) },
            text = { Text("My tickets") },
        )
        Tab(
            selected = tabIndex == 1,
            onClick = { onTabChange(1) },
            text = { Text("HR inbox") },
        )
    }
}

/** The same tabs above the HR inbox's list. */
@Composable
internal fun HrTabRow(selectedIndex: Int, onTabSelected: (Int) -> Unit) {
    InboxTabs(selectedIndex, onTabSelected)
}
