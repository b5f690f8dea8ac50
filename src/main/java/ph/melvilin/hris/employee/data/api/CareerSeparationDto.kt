package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Separation row. */
data class CareerSeparationDto(
  @Json(name = "type") val type: String? = null,
  @Json(name = "status") val status: String? = null,
  @Json(name = "effectiveDate") val effectiveDate: String? = null,
  @Json(name = "lastDay") val lastDay: String? = null,
  @Json(name = "reason") val reason: String? = null,
  @Json(name = "terminalLeaveAmount") val terminalLeaveAmount: Double? = null,
)
