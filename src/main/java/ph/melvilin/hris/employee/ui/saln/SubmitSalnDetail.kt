package ph.melvilin.hris.employee.ui.saln

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnDetailDto
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Sends only the filing id, so field edits that were not saved first are not submitted.
 */
private suspend fun submitSalnDetail(
    filingId: Int,
    status: MutableState<String>,
    detail: MutableState<SalnDetailDto?>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    joint: MutableState<Boolean>,
    remarks: MutableState<String>,
    busy: MutableState<Boolean>
) {
    try {
        ApiClient.api.salnSubmit(filingId)
        // As in save, a failing reload overwrites this with an error.
        status.value = "Submitted"
        reloadSalnDetail(
            filingId,
            detail,
            spouseName,
            spousePosition,
            spouseAgency,
            joint,
            remarks
        )
    } catch (e: Exception) {
        status.value = e.userMessage()
    } finally {
        busy.value = false
    }
}
