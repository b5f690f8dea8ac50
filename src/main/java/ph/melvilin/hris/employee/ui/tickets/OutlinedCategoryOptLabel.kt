package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Same text as CategoryOptLabel; used inside the unselected outlined button.
 */
private class OutlinedCategoryOptLabel(private val opt: CategoryOpt) {
    @Composable
    fun Content() {
        Text(text = opt.label)
    }
}
