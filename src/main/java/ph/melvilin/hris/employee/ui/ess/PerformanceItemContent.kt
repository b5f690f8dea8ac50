package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.PerformanceItemDto
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Renders one performance row. busyIdState is shared by all rows, so one pending submit blocks
 * every other row's submit.
 */
class PerformanceItemContent(
    private val items: List<PerformanceItemDto>,
    private val coroutineScope: CoroutineScope,
    private val busyIdState: MutableState<Int?>,
    private val statusState: MutableState<String>,
    private val itemsState: MutableState<List<PerformanceItemDto>>,
    // Reloads the performance list into the given state.
    private val reload: suspend (MutableState<List<PerformanceItemDto>>) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val dto = items[index]
        val periodYear = dto.periodYear
        val periodSemester = dto.periodSemester
        // A null year or semester is dropped. For example, year 1 with semester 2 gives "1 Sem 2",
        // semester 2 alone gives "Sem 2", and neither gives "".
        val period =
            listOfNotNull(
                if (periodYear != null) {
                    periodYear.toString()
                } else {
                    null
                },
                if (periodSemester != null) "Sem $periodSemester" else null
            ).joinToString(" ")
        // The match ignores case, so "DRAFT" also shows the submit button.
        val isDraft =
            dto.status.equals("Draft", ignoreCase = true)
        Column(
            modifier =
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            content = {
                Text(
                    text =
                        if (period.isBlank()) {
                            "Period #${dto.id}"
                        } else {
                            period
                        },
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text =
                        listOfNotNull(
                            dto.type,
                            dto.status,
                            dto.finalRating?.let { "Rating $it" },
                            dto.adjectival
                        ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall
                )
                if (isDraft) {
                    // Keyed on dto and scope, so a changed row gets a handler that captures its
                    // current id.
                    val onClick: () -> Unit = remember(dto, coroutineScope) {
                        {
                            // Set before launching so every button disables at once, before the
                            // request starts.
                            busyIdState.value = dto.id
                            coroutineScope.launch {
                                try {
                                    ApiClient.api.submitPerformance(dto.id)
                                    statusState.value = "IPCR submitted."
                                    // The list reloads only after the submit call returns without
                                    // throwing.
                                    reload(itemsState)
                                } catch (e: Exception) {
                                    statusState.value = "Submit failed: " + e.userMessage()
                                } finally {
                                    // Cleared in finally so the buttons re-enable after success or
                                    // failure.
                                    busyIdState.value = null
                                }
                            }
                        }
                    }
                    // Only the busy row shows the progress label. The other rows stay disabled
                    // with their normal text.
                    Button(
                        onClick = onClick,
                        modifier = Modifier.padding(top = 8.dp),
                        enabled = (busyIdState.value == null),
                        content = {
                            Text(
                                if (busyIdState.value == dto.id) {
                                    "Submitting…"
                                } else {
                                    "Submit IPCR"
                                }
                            )
                        }
                    )
                }
            }
        )
    }
}
