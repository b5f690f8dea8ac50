package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ph.melvilin.hris.employee.data.api.DtrEntryDto

private class DtrEntryItemContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every item must be a DtrEntryDto, or this cast throws.
        val row = items[i] as DtrEntryDto
        // Keeps at most the first ten characters; a null date shows "#".
        val date = row.date?.take(10) ?: "#"
        val times =
            listOfNotNull(row.timeIn1, row.timeOut1, row.timeIn2, row.timeOut2)
                .joinToString(" · ")
                .ifBlank { if (row.isAbsent) "Absent" else "—" }
        ListItem(
            headlineContent = { Text(date) },
            supportingContent = { Text(times) },
        )
    }
}
