/*
 * Holds the reply to a document upload: an optional id, title and file count.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class UploadDocumentResponse(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "fileCount") val fileCount: Int? = null
)
