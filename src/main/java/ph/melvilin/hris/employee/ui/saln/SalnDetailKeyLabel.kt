package ph.melvilin.hris.employee.ui.saln

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Button label showing the key with its first character upper-cased, on a single line. */
@Composable
fun SalnDetailKeyLabel(key: String): Unit =
    Text(key.replaceFirstChar { it.uppercase() }, maxLines = 1)
