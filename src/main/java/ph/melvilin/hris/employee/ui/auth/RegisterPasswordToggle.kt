/*
 * Renders an icon button that flips a caller-owned show-password flag, choosing its icon and
 * spoken label from the flag's current value.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun registerPasswordToggle(showPassword: MutableState<Boolean>) {
    IconButton(onClick = { showPassword.value = !showPassword.value }) {
        // The icon names the action a tap performs: while the password is shown it offers
        // VisibilityOff and "Hide password".
        Icon(
            if (showPassword.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (showPassword.value) "Hide password" else "Show password",
        )
    }
}
