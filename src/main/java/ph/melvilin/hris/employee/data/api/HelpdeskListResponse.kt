/*
 * Helpdesk ticket list wrapper; an absent items key yields an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskListResponse(
    @Json(name = "items") val items: List<HelpdeskTicketDto> = emptyList(),
)
