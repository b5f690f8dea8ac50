/*
 * Describes one chat file attachment read by Moshi; every field is nullable and defaults to null,
 * so any of them may be missing.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChatFileAttachmentDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "originalFileName") val originalFileName: String? = null,
    @Json(name = "mimeType") val mimeType: String? = null,
    @Json(name = "fileSizeBytes") val fileSizeBytes: Long? = null,
    @Json(name = "thumbnailUrl") val thumbnailUrl: String? = null,
)
