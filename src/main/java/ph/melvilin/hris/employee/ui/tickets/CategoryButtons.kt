/*
 * Renders one button per category option, filled when its id equals the caller-held selection and
 * outlined otherwise; the caller stores the reported id and recomposes with it.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The create form's category buttons; [category] is the chosen option's id. */
@Composable
internal fun CategoryChips(category: Int, setSelectedCategory: (Int) -> Unit) {
    categories.forEach { opt ->
        val selected = category == opt.id
        if (selected) {
            // The option is already chosen, so tapping it does nothing and the choice cannot be
            // cleared here.
            Button(onClick = {}) {
                Text(text = opt.label)
            }
        } else {
            OutlinedButton(onClick = { setSelectedCategory(opt.id) }) {
                Text(text = opt.label)
            }
        }
    }
}
