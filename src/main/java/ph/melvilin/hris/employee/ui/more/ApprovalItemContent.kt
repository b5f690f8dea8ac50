package ph.melvilin.hris.employee.ui.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class ApprovalItemContent(
    private val items: List<ApprovalRow>,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val message: MutableState<String?>,
    private val rows: MutableState<List<ApprovalRow>?>,
    private val rejectReason: MutableState<String>,
    private val rejectTarget: MutableState<ApprovalRow?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val row = items[index]
        // Kind is part of the id, so rows of different kinds sharing an item id stay distinct,
        // e.g. "leave-7" and "certificate-7".
        val rowId = row.kind + "-" + row.item.id
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = row.item.summary ?: (row.kind + " #" + row.item.id),
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = listOfNotNull(row.item.employeeName, row.kind, row.item.status).joinToString(
                    " · "
                ),
                style = MaterialTheme.typography.bodySmall
            )
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The handler is rebuilt only when scope or row changes.
                Button(
                    onClick = remember(scope, row) { ApprovalPrimaryAction(row, scope, busyId, message, rows) },
                    enabled = approvalsBusyId(busyId) == null
                ) {
                    ApprovalButtonContent(rowId, row, busyId)
                }
                OutlinedButton(
                    onClick = remember(row, scope) {
                        ApprovalRejectAction(
                            row, rejectReason, rejectTarget, scope, busyId, message, rows
                        )
                    },
                    enabled = approvalsBusyId(busyId) == null,
                    content = `ComposableSingletons$MoreScreensKt`.`lambda-49`
                )
            }
        }
    }
}
