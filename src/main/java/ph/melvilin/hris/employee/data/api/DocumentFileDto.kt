package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * One file attachment belonging to a document.
 */
data class DocumentFileDto(
    @Json(name = "id") val id: Int,
    @Json(name = "fileName") val fileName: String? = null,
    @Json(name = "contentType") val contentType: String? = null,
    @Json(name = "fileSize") val fileSize: Long? = null,
    @Json(name = "pageNumber") val pageNumber: Int? = null,
    @Json(name = "uploadedDate") val uploadedDate: String? = null,
)
