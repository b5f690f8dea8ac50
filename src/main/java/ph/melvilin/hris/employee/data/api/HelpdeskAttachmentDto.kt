/*
 * Moshi-parsed helpdesk attachment metadata; id is required and every other field, including the
 * byte size, defaults to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskAttachmentDto(
    @Json(name = "id") val id: Int,
    @Json(name = "fileName") val fileName: String? = null,
    @Json(name = "contentType") val contentType: String? = null,
    @Json(name = "fileSizeBytes") val fileSizeBytes: Long? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
)
