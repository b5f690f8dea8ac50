/*
 * Keeps non-sensitive UI state in one Preferences DataStore file: the theme choice, the last
 * username, a registration form draft and the last registration status. Every read and write goes
 * through the shared `localPrefs` extension, so all instances built on the same Context use one
 * file. The flows emit again on each change, while the peek and load methods read only the current
 * snapshot with first(). All values are stored as strings, and theme modes are written as
 * lowercase words and matched back on read.
 */
package ph.melvilin.hris.employee.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields a single DataStore for this file name, so it is declared once at top level
 * and shared by every LocalPrefsStore rather than created per instance.
 */
internal val Context.localPrefs: DataStore<Preferences> by preferencesDataStore(name = "hris_local_prefs")

/**
 * Non-secure UI / onboarding preferences (persist form drafts across restarts).
 */
class LocalPrefsStore(private val context: Context) {

    private val keyLastUsername = stringPreferencesKey("last_username")
    private val keyDraftUsername = stringPreferencesKey("draft_username")
    private val keyDraftEmail = stringPreferencesKey("draft_email")
    private val keyDraftPhone = stringPreferencesKey("draft_phone")
    private val keyDraftEmployeeNo = stringPreferencesKey("draft_employee_no")
    private val keyDraftFullName = stringPreferencesKey("draft_full_name")
    private val keyDraftDob = stringPreferencesKey("draft_dob")
    private val keyRegStatus = stringPreferencesKey("registration_status")
    private val keyRegMessage = stringPreferencesKey("registration_message")
    private val keyThemeMode = stringPreferencesKey("theme_mode")

    // The dateOfBirth default is the same literal that loadRegistrationDraft falls back to, so a
    // fresh draft and an empty store agree.
    data class RegistrationDraft(
        val username: String = "",
        val email: String = "",
        val phone: String = "",
        val employeeNo: String = "",
        val fullName: String = "",
        val dateOfBirth: String = "1990-01-15",
    )

    // Any stored value other than "light" or "dark", including "system" or a missing key, maps to
    // System.
    val themeModeFlow: Flow<ThemeMode> =
        context.localPrefs.data.map { prefs ->
            when (prefs[keyThemeMode]) {
                "light" -> ThemeMode.Light
                "dark" -> ThemeMode.Dark
                else -> ThemeMode.System
            }
        }

    val lastUsernameFlow: Flow<String?> = context.localPrefs.data.map { it[keyLastUsername] }

    enum class ThemeMode { System, Light, Dark }

    // Uses the same mapping as themeModeFlow but suspends only until the first snapshot and then
    // returns.
    suspend fun peekThemeMode(): ThemeMode =
        when (context.localPrefs.data.map { it[keyThemeMode] }.first()) {
            "light" -> ThemeMode.Light
            "dark" -> ThemeMode.Dark
            else -> ThemeMode.System
        }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.localPrefs.edit { prefs ->
            prefs[keyThemeMode] = when (mode) {
                ThemeMode.Light -> "light"
                ThemeMode.Dark -> "dark"
                // System is stored as "system" rather than by removing the key, and reads treat
                // both the same.
                ThemeMode.System -> "system"
            }
        }
    }

    // Writes nothing, so callers must pass the result to setThemeMode to persist it. The order
    // runs System, then Light, then Dark, then back to System.
    fun cycleThemeMode(current: ThemeMode): ThemeMode =
        when (current) {
            ThemeMode.System -> ThemeMode.Light
            ThemeMode.Light -> ThemeMode.Dark
            ThemeMode.Dark -> ThemeMode.System
        }

    suspend fun peekLastUsername(): String? =
        context.localPrefs.data.map { it[keyLastUsername] }.first()

    suspend fun saveLastUsername(username: String) {
        // The name is trimmed before storing, so "  jdoe " is saved as "jdoe".
        context.localPrefs.edit { prefs -> prefs[keyLastUsername] = username.trim() }
    }

    // Missing fields become empty strings, except the date of birth, which falls back to
    // "1990-01-15".
    suspend fun loadRegistrationDraft(): RegistrationDraft {
        val prefs = context.localPrefs.data.first()
        return RegistrationDraft(
            username = prefs[keyDraftUsername].orEmpty(),
            email = prefs[keyDraftEmail].orEmpty(),
            phone = prefs[keyDraftPhone].orEmpty(),
            employeeNo = prefs[keyDraftEmployeeNo].orEmpty(),
            fullName = prefs[keyDraftFullName].orEmpty(),
            dateOfBirth = prefs[keyDraftDob] ?: "1990-01-15",
        )
    }

    suspend fun saveRegistrationDraft(draft: RegistrationDraft) {
        // All six fields are written in one edit transaction, so readers never see a half-saved
        // draft.
        context.localPrefs.edit { prefs ->
            prefs[keyDraftUsername] = draft.username
            prefs[keyDraftEmail] = draft.email
            prefs[keyDraftPhone] = draft.phone
            prefs[keyDraftEmployeeNo] = draft.employeeNo
            prefs[keyDraftFullName] = draft.fullName
            prefs[keyDraftDob] = draft.dateOfBirth
        }
    }

    suspend fun clearRegistrationDraft() {
        // Keys are removed rather than set to empty, so the next load returns the defaults. The
        // last username, theme and registration status are left untouched.
        context.localPrefs.edit { prefs ->
            prefs.remove(keyDraftUsername)
            prefs.remove(keyDraftEmail)
            prefs.remove(keyDraftPhone)
            prefs.remove(keyDraftEmployeeNo)
            prefs.remove(keyDraftFullName)
            prefs.remove(keyDraftDob)
        }
    }

    suspend fun saveRegistrationStatus(status: String, message: String?) {
        context.localPrefs.edit { prefs ->
            prefs[keyRegStatus] = status
            // A null message keeps any earlier message, so a new status can be paired with an
            // older message when read back.
            if (message != null) {
                prefs[keyRegMessage] = message
            }
        }
    }

    suspend fun peekRegistrationStatus(): Pair<String?, String?> {
        val prefs = context.localPrefs.data.first()
        // Either half is null if its key has never been written.
        return prefs[keyRegStatus] to prefs[keyRegMessage]
    }
}
