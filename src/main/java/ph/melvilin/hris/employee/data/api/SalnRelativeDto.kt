/*
 * Moshi-mapped record of a relative listed on a SALN; only the integer id is required, every other
 * field may be absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnRelativeDto(
    @Json(name = "id") val id: Int,
    @Json(name = "name") val name: String? = null,
    @Json(name = "relationship") val relationship: String? = null,
    @Json(name = "position") val position: String? = null,
    @Json(name = "agencyOffice") val agencyOffice: String? = null,
)
