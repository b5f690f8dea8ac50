/*
 * Wraps the JSON "items" array of IDP summary rows, defaulting to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CareerIdpListResponse(@Json(name = "items") val items: List<CareerIdpSummaryDto> = emptyList())
