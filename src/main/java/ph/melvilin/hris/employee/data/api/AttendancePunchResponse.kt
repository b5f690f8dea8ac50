/*
 * Carries the reply to an attendance punch: success defaults to false when missing, while slot,
 * punch kind as text, punch time, error text and today's attendance are all optional.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class AttendancePunchResponse(
    @Json(name = "success") val success: Boolean = false,
    @Json(name = "slot") val slot: String? = null,
    @Json(name = "punchKind") val punchKind: String? = null,
    @Json(name = "punchedAt") val punchedAt: String? = null,
    @Json(name = "error") val error: String? = null,
    @Json(name = "today") val today: AttendanceTodayDto? = null,
)
