/*
 * Moshi-parsed grievance record from the API.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required; every other field defaults to null when absent from the JSON.
 */
data class GrievanceDto(
    @Json(name = "id") val id: Int,
    @Json(name = "caseNo") val caseNo: String? = null,
    @Json(name = "nature") val nature: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "dateFiled") val dateFiled: String? = null,
    @Json(name = "resolutionDate") val resolutionDate: String? = null,
    @Json(name = "status") val status: String? = null,
)
