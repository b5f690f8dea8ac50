/*
 * Holds the home screen summary decoded from JSON by Moshi; every field has a default, and only
 * pendingApprovalsCount among the counts may be null, so its absence differs from zero.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HomeSummaryResponse(
    @Json(name = "greetingName") val greetingName: String? = null,
    @Json(name = "fullName") val fullName: String? = null,
    @Json(name = "department") val department: String? = null,
    @Json(name = "leaveBalances") val leaveBalances: HomeLeaveBalancesDto? = null,
    @Json(name = "todayDtr") val todayDtr: HomeDtrDto? = null,
    @Json(name = "openTicketCount") val openTicketCount: Int = 0,
    @Json(name = "unreadAnnouncements") val unreadAnnouncements: Int = 0,
    @Json(name = "pendingApprovalsCount") val pendingApprovalsCount: Int? = null
)
