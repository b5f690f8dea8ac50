/*
 * Holds one helpdesk ticket that Moshi maps from JSON, with each @Json name matching its property.
 * Only id is non-nullable and has no default. Every other property is nullable and defaults to
 * null, including both counts, so callers must handle null for each.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskTicketDto(
    @Json(name = "id") val id: Int,
    @Json(name = "ticketNumber") val ticketNumber: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "priority") val priority: String? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "requesterName") val requesterName: String? = null,
    @Json(name = "requesterEmployeeId") val requesterEmployeeId: Int? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
    @Json(name = "assignedTo") val assignedTo: String? = null,
    @Json(name = "messageCount") val messageCount: Int? = null,
    @Json(name = "attachmentCount") val attachmentCount: Int? = null,
)
