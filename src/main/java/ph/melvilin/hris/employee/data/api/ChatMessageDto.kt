/*
 * Carries one chat message as Moshi reads it, with its attachments nested as ChatFileAttachmentDto
 * entries.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Text fields default to null when absent, and sentAt stays a raw string with no date parsing
 * here; attachments defaults to an empty list, so callers can iterate without a null check.
 */
data class ChatMessageDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "roomId") val roomId: String? = null,
    @Json(name = "senderId") val senderId: String? = null,
    @Json(name = "senderName") val senderName: String? = null,
    @Json(name = "content") val content: String? = null,
    @Json(name = "sentAt") val sentAt: String? = null,
    @Json(name = "attachments") val attachments: List<ChatFileAttachmentDto> = emptyList(),
)
