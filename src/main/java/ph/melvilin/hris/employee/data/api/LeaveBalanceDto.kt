/*
 * Moshi-mapped balance of one leave type for one year. Only leaveTypeId is required. Every other
 * field is nullable and stays null when the JSON omits it.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Amounts are Doubles, so earned, used, carryOver and balance can hold fractional values.
 */
data class LeaveBalanceDto(
    @Json(name = "leaveTypeId") val leaveTypeId: Int,
    @Json(name = "code") val code: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "year") val year: Int? = null,
    @Json(name = "earned") val earned: Double? = null,
    @Json(name = "used") val used: Double? = null,
    @Json(name = "carryOver") val carryOver: Double? = null,
    @Json(name = "balance") val balance: Double? = null,
)
