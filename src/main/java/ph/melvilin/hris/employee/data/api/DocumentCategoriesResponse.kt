/*
 * Wraps decoded document categories; a missing items key yields an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class DocumentCategoriesResponse(
    @param:Json(name = "items") val items: List<DocumentCategoryDto> = emptyList(),
)
