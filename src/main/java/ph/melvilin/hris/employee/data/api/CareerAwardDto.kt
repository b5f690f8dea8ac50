/*
 * Moshi maps one career award record from JSON and keeps the conferment date as raw text.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required and non-null, while year and the other fields default to null.
 */
data class CareerAwardDto(
    @Json(name = "id") val id: Int,
    @Json(name = "year") val year: Int? = null,
    @Json(name = "awardType") val awardType: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "confermentDate") val confermentDate: String? = null,
    @Json(name = "justification") val justification: String? = null,
)
