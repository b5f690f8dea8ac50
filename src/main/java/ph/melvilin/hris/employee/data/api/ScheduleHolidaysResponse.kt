/*
 * Holiday list for a schedule year; items stays empty when absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ScheduleHolidaysResponse(
    @Json(name = "year") val year: Int? = null,
    @Json(name = "items") val items: List<HolidayDto> = emptyList(),
)
