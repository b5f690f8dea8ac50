package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.CertificateRequestBody
import ph.melvilin.hris.employee.data.api.CertificateRequestDto
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun submitCertRequest(
    app: HrisApp,
    certType: MutableIntState,
    purpose: MutableState<String>,
    status: MutableState<String>,
    history: MutableState<List<CertificateRequestDto>>,
    offlineNote: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        val body = CertificateRequestBody(
            certificateType = certType.intValue,
            purpose = purpose.value.ifBlank { null },
        )
        val (submitted, queued) = app.offline.certRequestOrQueue(body)
        status.value = when {
            submitted -> "Request submitted."
            queued -> "Saved offline — will sync when online."
            else -> "Failed."
        }
        // Purpose is kept after a failure so the user can retry without retyping.
        if (submitted || queued) purpose.value = ""
        // History reloads only after a live submit, not for a queued request.
        if (submitted) reloadHistory(app, history, offlineNote)
    } catch (e: Exception) {
        status.value = "Failed: ${e.userMessage()}"
    } finally {
        // The caller sets busy beforehand; finally clears it even when an exception is thrown.
        busy.value = false
    }
}
