/*
 * Picks the eye icon from the shared showPassword flag: the crossed-out eye while the password is
 * shown, the open eye while it is hidden.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EnrollPasswordVisibilityIcon(
    showPassword: MutableState<Boolean>,
) {
    // With a null contentDescription, accessibility services announce nothing for this icon.
    Icon(
        imageVector =
            if (showPassword.value) {
                Icons.Default.VisibilityOff
            } else {
                Icons.Default.Visibility
            },
        contentDescription = null,
    )
}
