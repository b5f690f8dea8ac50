/*
 * Moshi wrapper for a JSON "items" array of call sessions, which defaults to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CallSessionsResponse(
    @Json(name = "items") val items: List<CallSessionDto> = emptyList()
)
