package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.PayslipLine(text: String) {
    // One lazy item per payslip line, padded 8dp on all sides, in small body text.
    Text(text, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
}
