/*
 * Holds a back callback in a class whose invoke draws an arrow icon button, so an instance can be
 * called like a composable function.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class CreateTicketScreenBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.Filled.ArrowBack, contentDescription = null)
        }
    }
}
