package ph.melvilin.hris.employee.ui.saln

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Icon button that sets [creating] to false. */
@Composable
private fun DismissCreatingButton(creating: MutableState<Boolean>) {
    // Only clears the flag. Nothing is saved or reset here.
    IconButton(onClick = { creating.value = false }) {
        Icon(Icons.Default.Close, contentDescription = "Back")
    }
}
