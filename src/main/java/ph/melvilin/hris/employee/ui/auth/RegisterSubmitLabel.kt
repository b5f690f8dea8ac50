/*
 * Fills the submit button's row with a small onPrimary spinner while loading is true, and with the
 * label text otherwise.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.registerSubmitLabel(
    loading: MutableState<Boolean>,
) {
    // Reading loading.value here makes this content recompose whenever the submit code changes the
    // flag.
    if (loading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text("Submit registration")
    }
}
