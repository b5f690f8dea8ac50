/*
 * Loads the employee's ID card once from ApiClient.api.idCard and shows the card, an error line or
 * a loading note inside a scrolling Scaffold. The card shows each optional field only when it is
 * present, with the name and number falling back to a dash. photoBitmap decodes the photo from a
 * base64 data URL before display. The QR payload is shown as monospace text under the card.
 */
package ph.melvilin.hris.employee.ui.ess

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.IdCardResponse
import ph.melvilin.hris.employee.data.api.userMessage

/** The employee's digital ID card from the id-card endpoint. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdCardScreen(onBack: () -> Unit) {
    var card by remember { mutableStateOf<IdCardResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs once per entry into composition; a failure leaves card null and sets error, which also
    // hides the loading note.
    LaunchedEffect(Unit) {
        try {
            card = ApiClient.api.idCard()
        } catch (e: Exception) {
            error = "Load failed: ${e.userMessage()}"
        }
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text("Digital ID") }, navigationIcon = {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        })
    }) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // Copied to a local val so the smart cast to non-null holds inside the block below.
            val c = card
            if (c != null) {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Keyed on photoUrl, so the base64 decode runs only when the URL changes,
                        // not on each recomposition; a null result draws no image.
                        val photo = remember(c.photoUrl) { photoBitmap(c.photoUrl) }
                        photo?.let { Image(it, contentDescription = "Photo", modifier = Modifier.size(96.dp)) }
                        Text(c.fullName ?: "—", style = MaterialTheme.typography.titleLarge)
                        Text("Employee No. ${c.employeeNo ?: "—"}", style = MaterialTheme.typography.bodyMedium)
                        c.position?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                        c.department?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                        c.email?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        c.workScheduleName?.let { Text("Schedule: $it", style = MaterialTheme.typography.bodySmall) }
                    }
                }
                // The QR payload is what a scanner reads from the card.
                c.qrPayload?.let {
                    Text("QR", style = MaterialTheme.typography.labelLarge)
                    Text(it, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                }
            } else if (error == null) {
                // Shown only while neither card nor error is set.
                Text("Loading…", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

// The photo comes as a data URL (data:image/png;base64,...); anything else shows no photo.
private fun photoBitmap(url: String?): ImageBitmap? {
    // substringAfter keeps only the text after the first "base64," marker; a null URL or one not
    // starting with "data:" returns null at this line.
    val data = url?.takeIf { it.startsWith("data:") }?.substringAfter("base64,", "") ?: return null
    // Malformed base64 makes decode throw IllegalArgumentException, which runCatching turns into
    // no photo.
    val bytes = runCatching { Base64.decode(data, Base64.DEFAULT) }.getOrNull() ?: return null
    // decodeByteArray returns null for bytes that are not a supported image, and that null passes
    // through as no photo.
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
}
