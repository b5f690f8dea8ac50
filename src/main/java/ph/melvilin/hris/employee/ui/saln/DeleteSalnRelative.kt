package ph.melvilin.hris.employee.ui.saln

import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnRelativeDto
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun deleteSalnRelative(
    filingId: Int,
    relative: SalnRelativeDto,
    onChanged: () -> Unit,
    error: androidx.compose.runtime.MutableState<String>,
) {
    // onChanged runs only if the delete returns; a failure sets error instead and skips the
    // refresh.
    try {
        ApiClient.api.salnDeleteRelative(filingId, relative.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}
