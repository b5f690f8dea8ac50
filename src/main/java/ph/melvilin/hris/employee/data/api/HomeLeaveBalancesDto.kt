/*
 * Holds vacation and sick leave balances as nullable Doubles, with an optional year.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HomeLeaveBalancesDto(
    @Json(name = "vacationLeave") val vacationLeave: Double? = null,
    @Json(name = "sickLeave") val sickLeave: Double? = null,
    @Json(name = "year") val year: Int? = null,
)
