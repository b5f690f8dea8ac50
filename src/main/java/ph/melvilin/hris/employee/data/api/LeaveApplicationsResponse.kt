/*
 * Wraps the list of leave applications; items defaults to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LeaveApplicationsResponse(
    @Json(name = "items") val items: List<LeaveApplicationDto> = emptyList(),
)
