package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Loyalty-incentive row. */
data class CareerLoyaltyDto(
  @Json(name = "id") val id: Int,
  @Json(name = "yearsOfService") val yearsOfService: Int? = null,
  @Json(name = "awardDate") val awardDate: String? = null,
  @Json(name = "incentive") val incentive: Double? = null,
  @Json(name = "remarks") val remarks: String? = null,
)
