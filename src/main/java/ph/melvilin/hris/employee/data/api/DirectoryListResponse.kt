/*
 * Holds one decoded page of directory people plus paging numbers.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Absent keys default to an empty list, total 0, page 1, size 50.
 */
data class DirectoryListResponse(
    @param:Json(name = "items") val items: List<DirectoryPersonDto> = emptyList(),
    @param:Json(name = "total") val total: Int = 0,
    @param:Json(name = "page") val page: Int = 1,
    @param:Json(name = "size") val size: Int = 50,
)
