/*
 * Holds a full helpdesk ticket read from JSON, with its messages and attachments nested as lists
 * of DTOs.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is non-null without a default; other fields are nullable or default to an empty list,
 * and status is a String here while HelpdeskStatusRequest sends an Int.
 */
data class HelpdeskTicketDetailDto(
    @Json(name = "id") val id: Int,
    @Json(name = "ticketNumber") val ticketNumber: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "priority") val priority: String? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "requesterName") val requesterName: String? = null,
    @Json(name = "requesterEmployeeId") val requesterEmployeeId: Int? = null,
    @Json(name = "department") val department: String? = null,
    @Json(name = "assignedTo") val assignedTo: String? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
    @Json(name = "messages") val messages: List<HelpdeskMessageDto> = emptyList(),
    @Json(name = "attachments") val attachments: List<HelpdeskAttachmentDto> = emptyList()
)
