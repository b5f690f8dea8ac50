/*
 * Uploads a captured face template and its liveness result to the face-enroll endpoint. It then
 * shows the server's message and calls onEnrolled, or sets an error message instead.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.FaceEnrollRequest
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.face.FaceCaptureResult

internal suspend fun faceEnrollSubmit(
    capture: FaceCaptureResult,
    onEnrolled: () -> Unit,
    error: MutableState<String?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    // Clears any earlier error before the request, so a stale message does not remain after a
    // retry.
    error.value = null
    try {
        // Consent is always sent as true. This routine takes no consent input.
        val response =
            ApiClient.api.faceEnroll(
                FaceEnrollRequest(
                    templateB64 = capture.templateBase64,
                    livenessPassed = capture.livenessPassed,
                    consent = true,
                ),
            )
        message.value = response.message ?: "Face enrolled"
        onEnrolled()
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        loading.value = false
    }
}
