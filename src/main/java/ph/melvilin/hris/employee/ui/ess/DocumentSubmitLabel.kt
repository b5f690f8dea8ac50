package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.DocumentSubmitLabel(uploadBusy: Boolean) {
    // While an upload runs, the label shows an ellipsis instead of the text.
    Text(if (uploadBusy) "…" else "Submit")
}
