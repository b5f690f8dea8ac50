/*
 * Moshi-mapped detail of one PDS record: version, submission date, family names, and counts of
 * education, work, training and eligibility entries.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * id falls back to 0 when absent, unlike PdsListItemDto where it is required; every other field
 * may be null.
 */
data class PdsDetailDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "version") val version: Int? = null,
    @Json(name = "submittedDate") val submittedDate: String? = null,
    @Json(name = "spouse") val spouse: String? = null,
    @Json(name = "father") val father: String? = null,
    @Json(name = "mother") val mother: String? = null,
    @Json(name = "motherMaidenName") val motherMaidenName: String? = null,
    @Json(name = "educationCount") val educationCount: Int? = null,
    @Json(name = "workExperienceCount") val workExperienceCount: Int? = null,
    @Json(name = "trainingCount") val trainingCount: Int? = null,
    @Json(name = "eligibilityCount") val eligibilityCount: Int? = null,
)
