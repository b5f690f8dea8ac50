package ph.melvilin.hris.employee.ui.saln

import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnLiabilityDto
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun deleteSalnLiability(
    filingId: Int,
    liability: SalnLiabilityDto,
    onChanged: () -> Unit,
    error: androidx.compose.runtime.MutableState<String>,
) {
    // onChanged runs only if the delete returns; a failure sets error and leaves the list as it
    // was.
    try {
        ApiClient.api.salnDeleteLiability(filingId, liability.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}
