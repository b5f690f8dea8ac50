/*
 * Holds one holiday that Moshi maps from JSON; only id lacks a null default.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HolidayDto(
    @Json(name = "id") val id: Int,
    @Json(name = "date") val date: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "type") val type: String? = null,
)
