/*
 * Produces a single device location as a Fix for callers that need one position, reading
 * LocationManager directly. currentFix checks permission first, then keeps only the enabled GPS
 * and network providers. It prefers the most accurate last known location no older than two
 * minutes. Otherwise it asks the first enabled provider, GPS before network, for a fresh location
 * and waits at most 15 seconds. Below Android R it instead returns that provider's last known
 * location, whatever its age.
 */
package ph.melvilin.hris.employee.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/** Location for punches and sign-in, straight from the platform LocationManager. */
object LocationHelper {

    /**
     * accuracyMeters is null when the platform location carries no accuracy.
     */
    data class Fix(val latitude: Double, val longitude: Double, val accuracyMeters: Double?)

    // A last known location younger than this is used as it is.
    private const val MAX_AGE_MS = 2 * 60 * 1000L
    private const val FIX_TIMEOUT_MS = 15_000L

    /**
     * Either fine or coarse permission passes, so a coarse-only grant still reaches the providers.
     */
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Null without permission, with no enabled provider, or when no fix comes in time. */
    @SuppressLint("MissingPermission")
    suspend fun currentFix(context: Context): Fix? {
        if (!hasPermission(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { lm.isProviderEnabled(it) }
        // A smaller accuracy radius wins: a GPS fix 90 s old at 8 m beats a network fix 30 s old
        // at 40 m. A fix 3 minutes old fails the age filter.
        val recent = providers.mapNotNull { lm.getLastKnownLocation(it) }
            .filter { System.currentTimeMillis() - it.time <= MAX_AGE_MS }
            .minByOrNull { it.accuracy }
        if (recent != null) return recent.toFix()
        // With no enabled provider the result is null. The listOf order means network is asked
        // only when GPS is off.
        val provider = providers.firstOrNull() ?: return null
        // getCurrentLocation with a CancellationSignal and executor needs API 30, so older devices
        // get the last known location of any age, or null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return lm.getLastKnownLocation(provider)?.toFix()
        // On timeout withTimeoutOrNull cancels the inner coroutine, which fires the
        // CancellationSignal to stop the platform request, and the result is null.
        return withTimeoutOrNull(FIX_TIMEOUT_MS) {
            suspendCancellableCoroutine<Location?> { cont ->
                val cancel = CancellationSignal()
                cont.invokeOnCancellation { cancel.cancel() }
                // The callback runs on the main executor and may deliver null, which becomes a
                // null Fix.
                lm.getCurrentLocation(provider, cancel, ContextCompat.getMainExecutor(context)) { cont.resume(it) }
            }
        }?.toFix()
    }

    private fun Location.toFix() = Fix(latitude, longitude, if (hasAccuracy()) accuracy.toDouble() else null)
}
