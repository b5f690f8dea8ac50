/*
 * Renders a back-arrow icon button that calls the caller-supplied onBack on each tap and does
 * nothing else.
 */
package ph.melvilin.hris.employee.ui.ess

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun GrievanceEssBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and screen readers announce
        // "Back".
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
