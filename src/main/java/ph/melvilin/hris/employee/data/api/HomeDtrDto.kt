/*
 * Holds one day's time record that Moshi maps from JSON, with up to two in/out time pairs plus
 * late and undertime minutes.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * isAbsent is non-null and defaults to false; every other property defaults to null.
 */
data class HomeDtrDto(
    @Json(name = "date") val date: String? = null,
    @Json(name = "timeIn1") val timeIn1: String? = null,
    @Json(name = "timeOut1") val timeOut1: String? = null,
    @Json(name = "timeIn2") val timeIn2: String? = null,
    @Json(name = "timeOut2") val timeOut2: String? = null,
    @Json(name = "lateMinutes") val lateMinutes: Int? = null,
    @Json(name = "undertimeMinutes") val undertimeMinutes: Int? = null,
    @Json(name = "isAbsent") val isAbsent: Boolean = false,
)
