/*
 * Holds one year's leave balances; Kotlin defaults give year 0 and no items when omitted.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LeaveBalancesResponse(
    @Json(name = "year") val year: Int = 0,
    @Json(name = "items") val items: List<LeaveBalanceDto> = emptyList(),
)
