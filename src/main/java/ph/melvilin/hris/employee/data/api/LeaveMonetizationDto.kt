/*
 * Moshi-mapped record of one leave monetization, with the days converted, the amount and a status.
 * Only id is required and every other field may be null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Both dates stay as raw strings that nothing here parses, and status is free text with no fixed
 * set of values.
 */
data class LeaveMonetizationDto(
    @Json(name = "id") val id: Int,
    @Json(name = "leaveTypeId") val leaveTypeId: Int? = null,
    @Json(name = "leaveType") val leaveType: String? = null,
    @Json(name = "daysMonetized") val daysMonetized: Double? = null,
    @Json(name = "amount") val amount: Double? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "dateApproved") val dateApproved: String? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
)
