package ph.melvilin.hris.employee.ui.saln

import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnRelativeBody
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun addSalnRelative(
    filingId: Int,
    onChanged: () -> Unit,
    name: androidx.compose.runtime.MutableState<String>,
    relationship: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // A blank relationship is sent as null; only name is trimmed.
        ApiClient.api.salnAddRelative(
            filingId,
            SalnRelativeBody(
                name = name.value.trim(),
                relationship = relationship.value.ifBlank { null },
            ),
        )
        // Cleared only on success, so a failed add keeps the typed input.
        name.value = ""
        relationship.value = ""
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        // Reset whether the request succeeds or throws.
        busy.value = false
    }
}
