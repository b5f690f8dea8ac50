package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** The daily time record entries of one month. */
data class DtrMonthResponse(
    @Json(name = "year") val year: Int = 0,
    @Json(name = "month") val month: Int = 0,
    @Json(name = "items") val items: List<DtrEntryDto> = emptyList(),
)
