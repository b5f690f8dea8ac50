/*
 * Pairs a label with a predicate that enables it from today's attendance.
 */
package ph.melvilin.hris.employee.ui.attendance

import ph.melvilin.hris.employee.data.api.AttendanceTodayDto

internal data class PunchAction(
    val kind: Int,
    val label: String,
    val enabled: (AttendanceTodayDto) -> Boolean
)
