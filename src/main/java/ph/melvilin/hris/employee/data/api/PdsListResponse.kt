/*
 * Wraps PDS summaries under items, empty when the key is missing.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PdsListResponse(
    @Json(name = "items") val items: List<PdsListItemDto> = emptyList(),
)
