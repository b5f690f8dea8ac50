package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class LoadErrorItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Puts "Could not load:" in front of the message, in small body text.
        Text("Could not load: $message", style = MaterialTheme.typography.bodySmall)
    }
}
