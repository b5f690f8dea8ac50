/*
 * Moshi request body for one relative; only name is required, and the other fields default to
 * null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnRelativeBody(
    @Json(name = "name") val name: String,
    @Json(name = "relationship") val relationship: String? = null,
    @Json(name = "position") val position: String? = null,
    @Json(name = "agencyOffice") val agencyOffice: String? = null,
)
