/*
 * Shows a small-text note for a failed load, putting "Could not load: " before the given message.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ErrorNote(message: String) {
    Text("Could not load: $message", style = MaterialTheme.typography.bodySmall)
}
