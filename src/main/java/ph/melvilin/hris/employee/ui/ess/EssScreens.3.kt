package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.LeaveApplicationDto
import ph.melvilin.hris.employee.data.api.LeaveBalanceDto

/**
 * The preselection at the end reads the balances just stored, so it must stay after
 * setLeaveBalances.
 */
suspend fun reloadLeaveScreen(
    app: HrisApp,
    yearState: MutableIntState,
    balancesState: MutableState<List<LeaveBalanceDto>>,
    applicationsState: MutableState<List<LeaveApplicationDto>>,
    bannerState: MutableState<String?>,
    selectedTypeState: MutableIntState,
) {
    val balancesResult = app.offline.leaveBalances()
    val balances = balancesResult.data
    // A year of zero or below from the balances falls back to the device's current year, so the
    // screen never shows year 0.
    setLeaveYear(yearState, balances.year.takeIf { it > 0 } ?: LocalDate.now().year)
    setLeaveBalances(balancesState, balances.items)
    val applicationsResult = app.offline.leaveApplications()
    val applications = applicationsResult.data
    setLeaveApplications(applicationsState, applications.items)
    // The balances banner wins when both loads report one; the banner clears to null only when
    // neither does.
    setOfflineBanner(bannerState, balancesResult.offlineBanner ?: applicationsResult.offlineBanner)
    // Preselect the first leave type when none is chosen yet
    if (selectedTypeState.intValue == 0 && balancesState.value.isNotEmpty()) {
        setSelectedLeaveTypeId(selectedTypeState, balancesState.value.first().leaveTypeId)
    }
}

private fun setLeaveBalances(state: MutableState<List<LeaveBalanceDto>>, list: List<LeaveBalanceDto>) { state.value = list }
private fun setLeaveApplications(state: MutableState<List<LeaveApplicationDto>>, list: List<LeaveApplicationDto>) { state.value = list }
private fun setLeaveYear(state: MutableIntState, i: Int) { state.intValue = i }
fun setSelectedLeaveTypeId(state: MutableIntState, i: Int) { state.intValue = i }
private fun setOfflineBanner(state: MutableState<String?>, s: String?) { state.value = s }
