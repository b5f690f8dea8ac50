/*
 * Shows the face-enrollment submit button's content: a spinner in place of the label while the
 * shared loading flag is true.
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
internal fun RowScope.FaceEnrollButtonLabel(
    loading: MutableState<Boolean>,
) {
    if (loading.value) {
        // The spinner is 22 dp with a thin 2 dp stroke, drawn in onPrimary, the theme colour meant
        // for content on primary surfaces.
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        Text("Submit enrollment")
    }
}
