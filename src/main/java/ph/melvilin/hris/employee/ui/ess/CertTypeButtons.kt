package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

// The selected type is shown as a filled button, the others as outlined buttons that select it.
@Composable
internal fun FlowRowScope.CertTypeButtons(certType: MutableIntState) {
    // Buttons appear in certTypes order.
    certTypes.forEach { opt ->
        if (certType.intValue == opt.value) {
            // An empty handler means pressing the selected type again changes nothing.
            Button(onClick = { }) {
                CertOptFilledLabel(opt)
            }
        } else {
            OutlinedButton(onClick = { certType.intValue = opt.value }) {
                CertOptOutlinedLabel(opt)
            }
        }
    }
}
