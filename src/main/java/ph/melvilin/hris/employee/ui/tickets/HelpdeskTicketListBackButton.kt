/*
 * Supplies a navigation slot as a plain (composer, changed) function. When onBack is set, it draws
 * a back-arrow icon button that calls onBack. When onBack is null, it draws nothing.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class HelpdeskTicketListBackButton(private val onBack: (() -> Unit)?) : Function2<Composer, Int, Unit> {
    // The compose compiler turns this lambda into the (composer, changed) form used by invoke.
    private val content: @Composable () -> Unit = {
        if (onBack != null) {
            // Back is the icon's accessibility description.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as Function2<Composer, Int, Unit>)(composer, changed)
    }
}
