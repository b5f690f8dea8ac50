/*
 * Shows a back-arrow button that calls onBack when tapped, and emits nothing at all when onBack is
 * null, so callers hide it by passing null.
 */
package ph.melvilin.hris.employee.ui.tickets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackIconButton(
    onBack: (() -> Unit)?,
) {
    if (onBack != null) {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
        )
    }
}
