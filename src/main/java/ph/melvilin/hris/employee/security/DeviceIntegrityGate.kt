/*
 * Checks the device for signs that location could be faked and collects one readable reason per
 * problem found. evaluate runs three independent checks: developer options, mock location (the
 * secure setting or another app requesting the mock-location permission), and installed packages
 * from a fixed deny list. It returns Ok only when none of them fires. The settings reads and the
 * per-app permission lookups treat errors as a negative result.
 */
package ph.melvilin.hris.employee.security

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings

object DeviceIntegrityGate {

    /**
     * Matched by exact package name, so an app under any other name is not reported by this check.
     */
    private val deniedPackages = setOf(
        "com.lexa.fakegps",
        "com.incorporateapps.fakegps.free",
        "com.blogspot.newapphorizons.fakegps",
        "com.fakegps.mock",
        "com.lkr.fakelocation",
        "com.evezzon.fakegps",
        "com.gsmartstudio.fakegps",
        "com.theappninjas.fakegpsjoystick",
        "com.location.changer",
        "ru.gavrikov.mocklocations"
    )

    fun evaluate(context: Context): IntegrityResult {
        val reasons = mutableListOf<String>()

        if (isDevelopmentSettingsEnabled(context)) {
            reasons += "Developer options are enabled"
        }
        if (isMockLocationAllowed(context)) {
            reasons += "Mock location is allowed on this device"
        }
        // All installed denied packages are joined into a single reason, so two hits still add one
        // string.
        findDeniedPackages(context).takeIf { it.isNotEmpty() }?.let {
            reasons += "Blocked packages installed: ${it.joinToString()}"
        }

        // Reasons keep check order: developer options, mock location, then packages.
        return if (reasons.isEmpty()) IntegrityResult.Ok else IntegrityResult.Blocked(reasons)
    }

    private fun isDevelopmentSettingsEnabled(context: Context): Boolean {
        return try {
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) == 1
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Either the deprecated secure setting or the app scan alone is enough to report true.
     */
    @Suppress("DEPRECATION")
    private fun isMockLocationAllowed(context: Context): Boolean {
        return try {
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1
        } catch (_: Exception) {
            false
        }
            || hasAppWithMockLocationPermission(context)
    }

    private fun hasAppWithMockLocationPermission(context: Context): Boolean {
        val pm = context.packageManager
        // The first installed app other than this one that requests ACCESS_MOCK_LOCATION returns
        // true. Apps whose package info can't be read are skipped.
        pm.getInstalledApplications(PackageManager.GET_META_DATA).forEach { app ->
            try {
                val pkg = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
                // Apps requesting no permissions give a null array and are skipped.
                val perms = pkg.requestedPermissions ?: return@forEach
                if (perms.any { it == "android.permission.ACCESS_MOCK_LOCATION" }) {
                    if (app.packageName != context.packageName) {
                        return true
                    }
                }
            } catch (_: Exception) {
            }
        }
        return false
    }

    private fun findDeniedPackages(context: Context): List<String> {
        val pm = context.packageManager
        return deniedPackages.filter { pkg ->
            try {
                // An absent package throws NameNotFoundException, so reaching the next line means
                // it is installed.
                pm.getApplicationInfo(pkg, 0)
                true
            } catch (_: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /**
     * Reads the debuggable flag of this app itself; evaluate does not use it.
     */
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
