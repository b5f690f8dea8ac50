/*
 * Body for filing leave between dateFrom and dateTo, both passed as strings.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Defaults give paid full-day leave with no reason or halfDayPeriod.
 */
data class FileLeaveRequest(
    @Json(name = "leaveTypeId") val leaveTypeId: Int,
    @Json(name = "dateFrom") val dateFrom: String,
    @Json(name = "dateTo") val dateTo: String,
    @Json(name = "reason") val reason: String? = null,
    @Json(name = "isWithPay") val isWithPay: Boolean = true,
    @Json(name = "isHalfDay") val isHalfDay: Boolean = false,
    @Json(name = "halfDayPeriod") val halfDayPeriod: Int? = null,
)
