/*
 * Describes one leave application as Moshi reads it from JSON.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id has no default and so is required; totalDays is a Double so fractional days fit, while
 * dates and status stay raw strings.
 */
data class LeaveApplicationDto(
    @Json(name = "id") val id: Int,
    @Json(name = "leaveTypeId") val leaveTypeId: Int? = null,
    @Json(name = "leaveType") val leaveType: String? = null,
    @Json(name = "dateFrom") val dateFrom: String? = null,
    @Json(name = "dateTo") val dateTo: String? = null,
    @Json(name = "totalDays") val totalDays: Double? = null,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "status") val status: String? = null,
)
