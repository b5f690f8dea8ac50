package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CertOptFilledLabel(opt: CertOpt) {
    // RowScope receiver restricts this label to a button's content row.
    Text(opt.label)
}
