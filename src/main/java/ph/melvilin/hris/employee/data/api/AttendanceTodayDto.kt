/*
 * Holds one day's attendance record read from JSON through Moshi, where each of the four daily
 * punches can arrive under either of two keys. The getters at the end merge each pair, preferring
 * the named key over the numbered one, so callers read one time per punch.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class AttendanceTodayDto(
    @Json(name = "date") val date: String? = null,
    @Json(name = "login") val login: String? = null,
    @Json(name = "breakOut") val breakOut: String? = null,
    @Json(name = "breakIn") val breakIn: String? = null,
    @Json(name = "logout") val logout: String? = null,
    @Json(name = "timeIn1") val timeIn1: String? = null,
    @Json(name = "timeOut1") val timeOut1: String? = null,
    @Json(name = "timeIn2") val timeIn2: String? = null,
    @Json(name = "timeOut2") val timeOut2: String? = null,
    @Json(name = "lateMinutes") val lateMinutes: Int = 0,
    @Json(name = "undertimeMinutes") val undertimeMinutes: Int = 0,
    @Json(name = "overtimeMinutes") val overtimeMinutes: Int = 0,
    @Json(name = "totalHoursWorked") val totalHoursWorked: Double = 0.0,
    @Json(name = "totalHoursWorkedLabel") val totalHoursWorkedLabel: String? = null,
    @Json(name = "canLogin") val canLogin: Boolean = false,
    @Json(name = "canBreakOut") val canBreakOut: Boolean = false,
    @Json(name = "canBreakIn") val canBreakIn: Boolean = false,
    @Json(name = "canLogout") val canLogout: Boolean = false,
    @Json(name = "canTimeIn") val canTimeIn: Boolean = false,
    @Json(name = "canTimeOut") val canTimeOut: Boolean = false,
    @Json(name = "nextAction") val nextAction: String? = null,
    @Json(name = "complete") val complete: Boolean = false,
    @Json(name = "remarks") val remarks: String? = null
) {
    /**
     * When both are set, login wins; a null login yields timeIn1, and the result is null only if
     * both are null. The three getters below follow the same rule.
     */
    val loginTime: String? get() = login ?: timeIn1
    val breakOutTime: String? get() = breakOut ?: timeOut1
    val breakInTime: String? get() = breakIn ?: timeIn2
    val logoutTime: String? get() = logout ?: timeOut2
}
