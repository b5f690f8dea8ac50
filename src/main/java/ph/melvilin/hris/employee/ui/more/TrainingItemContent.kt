package ph.melvilin.hris.employee.ui.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ph.melvilin.hris.employee.data.api.TrainingDto

/**
 * One training row; the shared state holders are handed on to the enroll click handler.
 */
class TrainingItemContent(
    private val items: List<TrainingDto>,
    private val coroutineScope: CoroutineScope,
    private val busyIdState: MutableState<String?>,
    private val statusState: MutableState<String?>,
    private val programsState: MutableState<List<TrainingDto?>?>,
    private val mineState: MutableState<List<TrainingDto?>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val t = items[index]
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            Text(
                text = t.title ?: "Program",
                style = MaterialTheme.typography.titleSmall,
            )
            // Null fields are left out before joining, so a missing value leaves no stray
            // separator; status "Open" and totalHours 8 alone give "Open · 8 hrs".
            Text(
                text =
                    listOfNotNull(
                        t.status,
                        t.type,
                        t.provider,
                        t.venue,
                        t.dateFrom,
                        t.dateTo,
                        t.totalHours?.let { "$it hrs" },
                    ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
            // Null or blank descriptions get no Text at all; this check is what makes the !! below
            // non-null.
            if (!t.description.isNullOrBlank()) {
                Text(
                    text = t.description!!,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Only one enrollment may be in progress at a time.
            Button(
                onClick = { EnrollTrainingScreenClick(t, coroutineScope, busyIdState, statusState, programsState, mineState) },
                modifier = Modifier.padding(top = 4.dp),
                enabled = busyIdState.value == null,
                content = { EnrollTrainingScreenButtonContent(t, busyIdState) },
            )
        }
    }
}
