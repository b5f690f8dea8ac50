/*
 * Body for converting leave days to cash; daysMonetized is a Double and amount defaults to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FileLeaveMonetizationRequest(
    @Json(name = "leaveTypeId") val leaveTypeId: Int,
    @Json(name = "daysMonetized") val daysMonetized: Double,
    @Json(name = "amount") val amount: Double? = null,
)
