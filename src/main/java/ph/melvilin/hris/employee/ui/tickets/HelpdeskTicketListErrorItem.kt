/*
 * Shows a load failure as a small text lazy list item that puts a prefix before the given message,
 * so timeout becomes Could not load: timeout.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class HelpdeskTicketListErrorItem(
    private val message: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    // The compose compiler turns this lambda into the (scope, composer, changed) form used by invoke.
    private val content: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Could not load: $message",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * This unchecked cast depends on the compiled (scope, composer, changed) form of content.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        (content as Function3<LazyItemScope, Composer, Int, Unit>)(itemScope, composer, changed)
    }
}
