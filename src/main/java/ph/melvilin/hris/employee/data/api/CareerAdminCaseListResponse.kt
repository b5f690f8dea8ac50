/*
 * Moshi wrapper for an "items" array of administrative cases, which defaults to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CareerAdminCaseListResponse(
    @Json(name = "items") val items: List<CareerAdminCaseDto> = emptyList(),
)
