package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows only the option's label; the button around it marks selection.
 */
private class PriorityOptLabel(private val opt: CategoryOpt) {
    @Composable
    fun Content() {
        Text(text = opt.label)
    }
}
