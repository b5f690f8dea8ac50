package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.OvertimeSubmitLabel(busy: MutableState<Boolean>) {
    // Reading busy.value here recomposes the label whenever busy changes.
    Text(if (busy.value) "Submitting…" else "Submit")
}
