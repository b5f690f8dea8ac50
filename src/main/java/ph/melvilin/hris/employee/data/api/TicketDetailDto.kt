package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TicketDetailDto(
    @Json(name = "id") val id: Int,
    @Json(name = "ticketNumber") val ticketNumber: String? = null,
    @Json(name = "subject") val subject: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "priority") val priority: String? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
    @Json(name = "messages") val messages: List<TicketMessageDto> = emptyList(),
    @Json(name = "attachments") val attachments: List<TicketAttachmentDto> = emptyList(),
)
