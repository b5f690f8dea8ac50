/*
 * Lists monetization records under items, defaulting to an empty list when the field is absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LeaveMonetizationListResponse(
    @Json(name = "items") val items: List<LeaveMonetizationDto> = emptyList(),
)
