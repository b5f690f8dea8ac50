/*
 * Moshi maps one plan detail with its year, status and a nested list of CareerIdpCompetencyDto
 * rows.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required, and competencies default to an empty list.
 */
data class CareerIdpDetailDto(
    @Json(name = "id") val id: Int,
    @Json(name = "year") val year: Int? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "competencies") val competencies: List<CareerIdpCompetencyDto> = emptyList(),
)
