/*
 * Sends the registration form to the server; on success it saves the username and status locally,
 * clears the draft and calls onRegistered. Any exception becomes a user message in error instead.
 * Loading is reset to false on both paths, and nothing here sets it true.
 */
package ph.melvilin.hris.employee.ui.auth

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.RegisterRequest
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun registerSubmit(
    app: HrisApp,
    onRegistered: () -> Unit,
    username: MutableState<String>,
    password: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    employeeNo: MutableState<String>,
    fullName: MutableState<String>,
    dob: MutableState<String>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    try {
        // Text fields are trimmed except the password, and a blank phone or employee number is
        // sent as null.
        val response = ApiClient.api.register(
            RegisterRequest(
                username = username.value.trim(),
                password = password.value,
                email = email.value.trim(),
                phone = phone.value.takeIf { it.isNotBlank() },
                employeeNumber = employeeNo.value.takeIf { it.isNotBlank() },
                fullName = fullName.value.trim(),
                dateOfBirth = dob.value.trim(),
                acceptedPrivacyPolicy = true,
            )
        )
        // With no server message, status "approved" gives "Submitted (approved). Wait for HR
        // approval."; a null status prints as null.
        val message = response.message ?: "Submitted (${response.status}). Wait for HR approval."
        info.value = message
        app.localPrefs.saveLastUsername(username.value.trim())
        app.localPrefs.saveRegistrationStatus(response.status ?: "submitted", message)
        // Clearing only after success keeps the draft when the request fails.
        app.localPrefs.clearRegistrationDraft()
        onRegistered()
    } catch (e: Exception) {
        error.value = userMessage(e)
    } finally {
        loading.value = false
    }
}
