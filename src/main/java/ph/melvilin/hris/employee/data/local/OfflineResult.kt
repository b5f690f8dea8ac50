/*
 * Pairs data with its cache origin, sync time and network error; offlineBanner is null for fresh
 * data, and mentions offline only when an error is also set.
 */
package ph.melvilin.hris.employee.data.local

data class OfflineResult<T>(
    val data: T,
    val fromCache: Boolean,
    val syncedAtEpochMs: Long? = null,
    val networkError: String? = null,
) {
    val offlineBanner: String?
        get() = when {
            fromCache && networkError != null -> "Offline · showing saved data"
            fromCache -> "Cached · may be outdated"
            else -> null
        }
}
