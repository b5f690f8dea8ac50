/*
 * Sends this device's Firebase Cloud Messaging token and device details to the backend, using the
 * passed-in token when there is one and otherwise fetching the current token. Every failure is
 * logged and swallowed, so callers never see an exception.
 */
package ph.melvilin.hris.employee.push

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.PushTokenRequest
import ph.melvilin.hris.employee.data.api.userMessage

object PushRegistrar {

    private const val TAG = "PushRegistrar"

    suspend fun registerIfPossible(deviceId: String, deviceModel: String, osVersion: String, newToken: String? = null) {
        try {
            // The Firebase task is awaited, and a failed task throws into the catch below.
            val token = newToken ?: FirebaseMessaging.getInstance().token.await()
            if (token.isNullOrBlank()) {
                Log.w(TAG, "FCM token empty — replace google-services.json with a real Firebase project.")
                return
            }
            ApiClient.api.pushToken(
                PushTokenRequest(
                    deviceId = deviceId,
                    pushToken = token,
                    deviceModel = deviceModel,
                    osVersion = osVersion,
                    appVersion = "1.0.7"
                )
            )
            // Only the first 12 characters of the token are logged.
            Log.i(TAG, "Push token registered (${token.take(12)}…)")
        } catch (e: Exception) {
            Log.w(TAG, "FCM registration skipped: ${userMessage(e)}")
        }
    }
}
