package ph.melvilin.hris.employee.ui.saln

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.SalnSummaryDto

private suspend fun reloadSummariesSafely(items: MutableState<List<SalnSummaryDto>>) {
    // Any failure is discarded, and callers get no error or status.
    runCatching { reloadSummaries(items) }
}
