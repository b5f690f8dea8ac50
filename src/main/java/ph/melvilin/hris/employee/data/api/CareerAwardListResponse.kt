/*
 * Moshi wrapper for an "items" array of award records, which defaults to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CareerAwardListResponse(
    @Json(name = "items") val items: List<CareerAwardDto> = emptyList(),
)
