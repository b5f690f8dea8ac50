/*
 * Body for posting a message to a chat room, with optional attached file ids.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SendChatMessageRequest(
    @Json(name = "roomId") val roomId: String,
    @Json(name = "content") val content: String,
    @Json(name = "fileIds") val fileIds: List<String>? = null,
)
