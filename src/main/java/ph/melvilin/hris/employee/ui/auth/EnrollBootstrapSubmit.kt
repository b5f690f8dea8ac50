/*
 * Sends the typed credentials and this device's key to the enroll-bootstrap endpoint. On success
 * it stores the returned tokens and the username, then calls onDone. Problems are reported through
 * the error state, and the loading flag is cleared on every exit path.
 */
package ph.melvilin.hris.employee.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.EnrollBootstrapRequest
import ph.melvilin.hris.employee.data.api.userMessage

internal suspend fun enrollBootstrapSubmit(
    context: Context,
    app: HrisApp,
    onDone: () -> Unit,
    username: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    try {
        // The username is trimmed both here and when it is saved. The password is sent exactly as
        // typed.
        val response =
            ApiClient.api.enrollBootstrap(
                EnrollBootstrapRequest(
                    username = username.value.trim(),
                    password = password.value,
                    deviceKey = deviceId(context),
                    enrollMode = true,
                ),
            )
        val token = response.accessToken
        // A response without a usable token is treated as a failure even though nothing was
        // thrown. The server's error text is used before the fallback text.
        if (token.isNullOrBlank()) {
            error.value = response.error ?: "No access token returned"
        } else {
            app.tokenStore.saveToken(
                token = token,
                employeeId = response.employeeId,
                refreshToken = response.refreshToken,
                deviceId = deviceId(context),
            )
            app.localPrefs.saveLastUsername(username.value.trim())
            // onDone runs only after the token and the username have both been saved.
            onDone()
        }
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        loading.value = false
    }
}
