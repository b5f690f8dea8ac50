/*
 * Moshi maps one administrative case record from JSON by matching each key name.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Every field is a nullable string defaulting to null, and that includes the filing date.
 */
data class CareerAdminCaseDto(
    @Json(name = "caseNo") val caseNo: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "dateFiled") val dateFiled: String? = null,
    @Json(name = "charge") val charge: String? = null,
    @Json(name = "nature") val nature: String? = null,
)
