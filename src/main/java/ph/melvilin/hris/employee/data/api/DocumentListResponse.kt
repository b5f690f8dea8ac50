package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Wrapper around the employee's document list, rendered as an `items` array.
 */
data class DocumentListResponse(
    @Json(name = "items") val items: List<EmployeeDocumentDto> = emptyList(),
)
