/*
 * Holds one document category decoded by Moshi; only id is required, name may be null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class DocumentCategoryDto(
    @param:Json(name = "id") val id: Int,
    @param:Json(name = "name") val name: String? = null,
)
