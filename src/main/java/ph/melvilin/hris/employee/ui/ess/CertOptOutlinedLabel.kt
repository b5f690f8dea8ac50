package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CertOptOutlinedLabel(opt: CertOpt) {
    // Same text as the filled label; only the surrounding button differs.
    Text(opt.label)
}
