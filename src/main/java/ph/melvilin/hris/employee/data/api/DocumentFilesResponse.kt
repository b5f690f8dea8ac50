package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * The files attached to one document.
 */
data class DocumentFilesResponse(
    @Json(name = "documentId") val documentId: Int? = null,
    @Json(name = "items") val items: List<DocumentFileDto> = emptyList(),
)
