package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** IDP summary row. */
data class CareerIdpSummaryDto(
  @Json(name = "id") val id: Int,
  @Json(name = "year") val year: Int? = null,
  @Json(name = "status") val status: String? = null,
  @Json(name = "competencyCount") val competencyCount: Int? = null,
)
