/*
 * Summary row of a PDS list; id is required, while version and date are optional.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PdsListItemDto(
    @Json(name = "id") val id: Int,
    @Json(name = "version") val version: Int? = null,
    @Json(name = "submittedDate") val submittedDate: String? = null,
)
