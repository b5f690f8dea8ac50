package ph.melvilin.hris.employee.ui.saln

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnDetailDto
import ph.melvilin.hris.employee.data.api.SalnUpdateRequest
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Sends the edited fields, then reloads the detail so the form shows the stored values.
 */
private suspend fun saveSalnDetail(
    filingId: Int,
    joint: MutableState<Boolean>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    remarks: MutableState<String>,
    status: MutableState<String>,
    detail: MutableState<SalnDetailDto?>,
    busy: MutableState<Boolean>
) {
    try {
        ApiClient.api.salnUpdate(
            filingId,
            SalnUpdateRequest(
                is_joint_filing = joint.value,
                spouse_name = spouseName.value,
                spouse_position = spousePosition.value,
                spouse_agency = spouseAgency.value,
                remarks = remarks.value
            )
        )
        // If the reload throws, the catch replaces "Saved" with an error even though the update
        // succeeded.
        status.value = "Saved"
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
        // Cleared on success and on any failure.
        busy.value = false
    }
}
