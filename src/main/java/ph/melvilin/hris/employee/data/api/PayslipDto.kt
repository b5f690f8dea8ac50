/*
 * Moshi-mapped payslip summary with its period, cutoff dates as strings, and net and gross pay.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only payrollEntryId has no default; every other field may be null.
 */
data class PayslipDto(
    @Json(name = "payrollEntryId") val payrollEntryId: Int,
    @Json(name = "periodId") val periodId: Int? = null,
    @Json(name = "year") val year: Int? = null,
    @Json(name = "month") val month: Int? = null,
    @Json(name = "cutoffStart") val cutoffStart: String? = null,
    @Json(name = "cutoffEnd") val cutoffEnd: String? = null,
    @Json(name = "netPay") val netPay: Double? = null,
    @Json(name = "grossPay") val grossPay: Double? = null,
)
