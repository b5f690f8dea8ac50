/*
 * Renders one button per priority option, filled when its id equals the caller-held selection and
 * outlined otherwise; the caller stores the reported id and recomposes with it.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The create form's priority buttons; [priority] is the chosen option's id. */
@Composable
internal fun PriorityChips(priority: Int, setSelectedPriority: (Int) -> Unit) {
    priorities.forEach { opt ->
        val selected = priority == opt.id
        if (selected) {
            // Tapping the chosen priority does nothing, so the selection can only move to another
            // option.
            Button(onClick = {}) {
                Text(text = opt.label)
            }
        } else {
            OutlinedButton(onClick = { setSelectedPriority(opt.id) }) {
                Text(text = opt.label)
            }
        }
    }
}
