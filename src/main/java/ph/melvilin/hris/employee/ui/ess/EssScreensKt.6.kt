package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.GrievanceDto

private fun grievanceListValue(state: MutableState<List<GrievanceDto>>): List<GrievanceDto> = state.value

/**
 * Reads intValue, the unboxed accessor of MutableIntState, so no Integer is allocated.
 */
internal fun intStateValue(state: MutableIntState): Int = state.intValue

internal fun stringStateValue(state: MutableState<String>): String = state.value

private fun stringStateValueOther(state: MutableState<String>): String = state.value

internal fun booleanStateValue(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing value notifies Compose readers of this state.
 */
internal fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Fetches the employee's grievances and stores them in the given state.
internal suspend fun reloadGrievances(service: ApiService, grievances: MutableState<List<GrievanceDto>>) {
    // If myGrievances throws, the exception reaches the caller and the state is never written.
    setGrievanceList(grievances, service.myGrievances().items)
}
