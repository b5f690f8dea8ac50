package ph.melvilin.hris.employee.ui.saln

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.SalnDetailDto
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun salnDetailReload10(
    filingId: Int,
    detail: MutableState<SalnDetailDto?>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    joint: MutableState<Boolean>,
    remarks: MutableState<String>,
    status: MutableState<String>,
) {
    // Any Throwable from the reload becomes a user message in status instead of propagating; a
    // successful reload leaves status unchanged.
    try { reloadSalnDetail(filingId, detail, spouseName, spousePosition, spouseAgency, joint, remarks) }
    catch (ex: Throwable) { status.value = ex.userMessage() }
}
