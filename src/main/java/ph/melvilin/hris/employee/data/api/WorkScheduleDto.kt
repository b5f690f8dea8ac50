/*
 * Describes a work schedule read from JSON, with its times held as unparsed strings and its total
 * hours as a double.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Unlike the other properties, isFlexible is non-null and defaults to false, so a schedule built
 * without the flag counts as not flexible.
 */
data class WorkScheduleDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "code") val code: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "timeIn") val timeIn: String? = null,
    @Json(name = "timeOut") val timeOut: String? = null,
    @Json(name = "breakStart") val breakStart: String? = null,
    @Json(name = "breakEnd") val breakEnd: String? = null,
    @Json(name = "totalHours") val totalHours: Double? = null,
    @Json(name = "isFlexible") val isFlexible: Boolean = false,
)
