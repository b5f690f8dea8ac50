package ph.melvilin.hris.employee.ui.more

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BroadcastAudienceLabel(
    private val audience: MutableState<Int>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The bullet appears only when audience is exactly 1; any other value shows the plain
        // label.
        Text(text = if (broadcastAudience(audience) == 1) "• All employees" else "All employees")
    }
}
