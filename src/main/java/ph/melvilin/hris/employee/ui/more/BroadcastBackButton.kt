package ph.melvilin.hris.employee.ui.more

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BroadcastBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = `ComposableSingletons$MoreScreensKt`.`lambda-13`)
    }
}
