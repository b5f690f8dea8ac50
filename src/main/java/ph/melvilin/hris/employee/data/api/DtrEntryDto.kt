package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * One day of an employee's daily time record: up to two time-in/time-out
 * pairs, late and undertime minutes, and an absence flag.
 */
data class DtrEntryDto(
    @Json(name = "id") val id: Int,
    @Json(name = "date") val date: String? = null,
    @Json(name = "timeIn1") val timeIn1: String? = null,
    @Json(name = "timeOut1") val timeOut1: String? = null,
    @Json(name = "timeIn2") val timeIn2: String? = null,
    @Json(name = "timeOut2") val timeOut2: String? = null,
    @Json(name = "lateMinutes") val lateMinutes: Int? = null,
    @Json(name = "undertimeMinutes") val undertimeMinutes: Int? = null,
    @Json(name = "isAbsent") val isAbsent: Boolean = false,
    @Json(name = "remarks") val remarks: String? = null,
)
