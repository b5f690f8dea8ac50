/*
 * Moshi wrapper for a SALN list; a missing items key decodes as empty.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnListResponse(
    @Json(name = "items") val items: List<SalnSummaryDto> = emptyList(),
)
