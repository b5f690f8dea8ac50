package ph.melvilin.hris.employee.ui.auth

import android.content.Context
import java.util.UUID

/**
 * A random id made on first use and kept in the app's own preferences, so it stays the same for
 * this install (sign-out clears TokenStore, not this). Sent as deviceKey / deviceId and saved with
 * the token.
 */
@Synchronized
internal fun deviceId(context: Context): String {
    val prefs = context.applicationContext.getSharedPreferences("hris_device", Context.MODE_PRIVATE)
    prefs.getString("device_id", null)?.let { return it }
    val id = UUID.randomUUID().toString()
    prefs.edit().putString("device_id", id).apply()
    return id
}
