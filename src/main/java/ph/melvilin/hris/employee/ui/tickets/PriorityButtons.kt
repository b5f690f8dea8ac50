package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

private class PriorityButtons(private val priority: MutableIntState) {
    @Composable
    fun FlowRowScope.Content() {
        priorities.forEach { opt ->
            val selected = selectedPriority(priority) == opt.value
            if (selected) {
                // Clicking the selected option does nothing, so the priority can't be cleared;
                // only picking another option changes it.
                Button(onClick = {}) {
                    PriorityOptLabel(opt).Content()
                }
            } else {
                OutlinedButton(onClick = { setSelectedPriority(priority, opt.value) }) {
                    OutlinedPriorityOptLabel(opt).Content()
                }
            }
        }
    }
}
