/*
 * Shows a fixed error heading followed by one bullet line per entry in result.reasons, in list
 * order. It has no buttons or callbacks, so nothing on it leads elsewhere.
 */
package ph.melvilin.hris.employee.ui.integrity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.security.IntegrityResult

/**
 * Terminal screen shown when DeviceIntegrityGate blocks the device; lists every reason found.
 */
@Composable
fun IntegrityBlockedScreen(result: IntegrityResult.Blocked) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "This device cannot use Melvilin HRIS",
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.error,
        )
        // An empty reasons list leaves only the heading; each reason is rendered through the
        // string template.
        result.reasons.forEach { reason ->
            Text("• $reason", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
