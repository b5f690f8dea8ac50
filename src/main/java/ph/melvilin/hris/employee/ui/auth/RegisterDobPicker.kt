/*
 * Shows a calendar icon button that, on tap, passes the Android context and the shared
 * date-of-birth state to openDatePicker.
 */
package ph.melvilin.hris.employee.ui.auth

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun registerDobPicker(context: Context, dob: MutableState<String>) {
    // This button never writes dob itself; any change to it comes through openDatePicker.
    IconButton(
        onClick = {
            openDatePicker(context, dob)
        },
    ) {
        Icon(Icons.Default.DateRange, contentDescription = "Pick date of birth")
    }
}
