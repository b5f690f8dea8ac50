/*
 * Shows a plain text label, and the RowScope receiver confines calls to Row content such as a
 * Button's.
 */
package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.GrievanceEssButtonLabel(label: String) {
    Text(label)
}
