package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** One record in the career step-increment history. */
data class CareerStepIncrementDto(
    @Json(name = "fromStep") val fromStep: Int? = null,
    @Json(name = "toStep") val toStep: Int? = null,
    @Json(name = "salaryGrade") val salaryGrade: Int? = null,
    @Json(name = "effectiveDate") val effectiveDate: String? = null,
    @Json(name = "basis") val basis: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "nextDueDate") val nextDueDate: String? = null,
)
