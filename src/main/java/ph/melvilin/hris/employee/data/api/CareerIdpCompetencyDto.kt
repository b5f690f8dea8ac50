/*
 * Moshi maps one competency row, pairing a gap with its intervention, timeline, status and
 * remarks.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Every field is nullable and defaults to null, and that includes id.
 */
data class CareerIdpCompetencyDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "competencyGap") val competencyGap: String? = null,
    @Json(name = "developmentIntervention") val developmentIntervention: String? = null,
    @Json(name = "timeline") val timeline: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "remarks") val remarks: String? = null,
)
