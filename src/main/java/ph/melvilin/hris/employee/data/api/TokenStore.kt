/*
 * Stores auth credentials (bearer token, refresh token, employee id, device id) in a Preferences
 * DataStore, exposing the bearer token as a Flow plus blocking peek and save helpers for
 * non-coroutine callers. saveToken always overwrites the token but keeps other keys whose
 * arguments are null; clear wipes every key.
 */
package ph.melvilin.hris.employee.data.api

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Top-level delegate, so every TokenStore instance reads and writes the same underlying store.
 */
private val Context.dataStore by preferencesDataStore(name = "auth_prefs")

class TokenStore(private val context: Context) {
    private val keyToken: Preferences.Key<String> = stringPreferencesKey("bearer_token")
    private val keyRefresh: Preferences.Key<String> = stringPreferencesKey("refresh_token")
    private val keyEmployeeId: Preferences.Key<String> = stringPreferencesKey("employee_id")
    private val keyDeviceId: Preferences.Key<String> = stringPreferencesKey("device_id")

    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[keyToken] }

    suspend fun saveToken(token: String, employeeId: String? = null, refreshToken: String? = null, deviceId: String? = null) {
        context.dataStore.edit { prefs ->
            prefs[keyToken] = token
            if (employeeId != null) prefs[keyEmployeeId] = employeeId
            if (refreshToken != null) prefs[keyRefresh] = refreshToken
            if (deviceId != null) prefs[keyDeviceId] = deviceId
        }
    }

    suspend fun clear() {
        context.dataStore.edit { it.clear() }
    }

    // Each peek blocks the calling thread until DataStore emits its current snapshot, returning
    // null if the key was never saved or after clear.
    fun peekToken(): String? = runBlocking { context.dataStore.data.map { it[keyToken] }.first() }
    fun peekRefreshToken(): String? = runBlocking { context.dataStore.data.map { it[keyRefresh] }.first() }
    fun peekDeviceId(): String? = runBlocking { context.dataStore.data.map { it[keyDeviceId] }.first() }

    // employeeId is not forwarded, so any stored employee id is kept.
    fun saveTokenBlocking(token: String, refreshToken: String? = null, deviceId: String? = null) {
        kotlinx.coroutines.runBlocking {
            saveToken(token = token, refreshToken = refreshToken, deviceId = deviceId)
        }
    }
}
