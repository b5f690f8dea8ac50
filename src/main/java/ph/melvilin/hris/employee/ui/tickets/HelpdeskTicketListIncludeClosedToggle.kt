/*
 * Renders an Include closed / resolved checkbox row as a lazy list item that reads and writes the
 * caller's includeClosed state. Anything that observes that state recomposes when the value
 * changes. Both the whole row and the checkbox itself can change the value.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HelpdeskTicketListIncludeClosedToggle(private val includeClosed: MutableState<Boolean>) : Function3<LazyItemScope, Composer, Int, Unit> {
    // The compose compiler turns this lambda into the (scope, composer, changed) form used by invoke.
    private val content: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap anywhere on the row flips the flag, so false becomes true and true
                    // becomes false.
                    includeClosed.value = !includeClosed.value
                }
                .padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox sets the value it reports instead of flipping the flag, so both paths
            // end in the same state.
            Checkbox(
                checked = includeClosed.value,
                onCheckedChange = { includeClosed.value = it },
            )
            Text("Include closed / resolved")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        (content as Function3<LazyItemScope, Composer, Int, Unit>)(itemScope, composer, changed)
    }
}
