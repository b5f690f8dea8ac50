package ph.melvilin.hris.employee.ui.more

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Reject click handler for one approval row, held as one instance per row through remember.
 */
internal class ApprovalRejectAction(
    private val row: ApprovalRow,
    private val rejectReason: MutableState<String>,
    private val rejectTarget: MutableState<ApprovalRow?>,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val message: MutableState<String?>,
    private val rows: MutableState<List<ApprovalRow>?>,
) : () -> Unit {
    override operator fun invoke() {
        // Leave and certificate rejections ask for a reason first; other kinds are rejected directly.
        if (row.kind == "leave" || row.kind == "certificate") {
            // The reason is cleared before the target is set, so text typed for an earlier row
            // never carries over into this row's prompt.
            setApprovalsRejectReason(rejectReason, "")
            setApprovalsRejectTarget(rejectTarget, row)
        } else {
            approvalsAct(scope, busyId, message, rows, row, approve = false)
        }
    }
}
