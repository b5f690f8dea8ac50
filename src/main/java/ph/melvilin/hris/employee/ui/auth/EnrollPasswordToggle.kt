/*
 * An icon button that flips the shared showPassword flag on each tap. Its icon reads the same
 * flag, so the icon updates with it.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun EnrollPasswordToggle(
    showPassword: MutableState<Boolean>,
) {
    IconButton(
        onClick = {
            showPassword.value = !showPassword.value
        },
        content = { EnrollPasswordVisibilityIcon(showPassword) },
    )
}
