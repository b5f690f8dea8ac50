/*
 * Draws a short status note in a full-width card with the theme's tertiary container colours and
 * matching text colour. Screens keep the note as nullable state and pass it in directly, so
 * clearing that state removes the card on the next recomposition.
 */
package ph.melvilin.hris.employee.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Offline / cached-data note, e.g. OfflineResult.offlineBanner or "N change(s) waiting to sync".
 * A null text shows nothing.
 */
@Composable
fun OfflineBanner(text: String?, modifier: Modifier = Modifier) {
    if (text == null) return
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
        )
    }
}
