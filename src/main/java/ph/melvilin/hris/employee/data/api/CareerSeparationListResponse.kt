/*
 * Wraps the JSON "items" array of separation rows, defaulting to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CareerSeparationListResponse(@Json(name = "items") val items: List<CareerSeparationDto> = emptyList())
