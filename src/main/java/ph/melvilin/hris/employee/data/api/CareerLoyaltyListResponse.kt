/*
 * Wraps the JSON "items" array of loyalty-incentive rows, defaulting to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CareerLoyaltyListResponse(@Json(name = "items") val items: List<CareerLoyaltyDto> = emptyList())
