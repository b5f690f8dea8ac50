/*
 * Grievance list wrapper; an absent items key yields an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class GrievanceListResponse(
    @Json(name = "items") val items: List<GrievanceDto> = emptyList(),
)
