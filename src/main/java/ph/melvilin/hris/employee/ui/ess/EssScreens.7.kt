package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.TravelDetailDto
import ph.melvilin.hris.employee.data.api.TravelOrderDto

/**
 * Reading value during composition subscribes the caller to later changes of this state.
 */
private fun travelOrders(state: MutableState<List<TravelOrderDto>>): List<TravelOrderDto> = state.value

private fun selectedTravelId(state: MutableState<Int?>): Int? = state.value

private fun travelDetail(state: MutableState<TravelDetailDto?>): TravelDetailDto? = state.value

internal fun readText1(state: MutableState<String>): String = state.value

internal fun readText2(state: MutableState<String>): String = state.value

internal fun readText3(state: MutableState<String>): String = state.value

internal fun readText4(state: MutableState<String>): String = state.value

internal fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun readText5(state: MutableState<String>): String = state.value

internal fun readText6(state: MutableState<String>): String = state.value

internal fun readText7(state: MutableState<String>): String = state.value

internal fun readText8(state: MutableState<String>): String = state.value

internal fun readText9(state: MutableState<String>): String = state.value

internal fun readText10(state: MutableState<String>): String = state.value

internal fun readText11(state: MutableState<String>): String = state.value

private fun readText12(state: MutableState<String>): String = state.value

internal fun readFlag2(state: MutableState<Boolean>): Boolean = state.value

internal fun setFlag2(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Fetches the user's travel orders and stores them in the list state.
internal suspend fun reloadTravelList(service: ApiService, state: MutableState<List<TravelOrderDto>>) {
    // If myTravel throws, the exception propagates and the list keeps its previous contents
    // instead of being cleared.
    setTravelOrders(state, service.myTravel().items)
}

// Fetches one travel order's detail, then records its id as the selected one.
internal suspend fun reloadTravelDetail(service: ApiService, state: MutableState<TravelDetailDto?>, idState: MutableState<Int?>, id: Int) {
    // The detail is stored before the id, and only once the request returns. If travelDetail
    // throws, neither state changes, so the selected id never moves to an order whose detail
    // failed to load.
    setTravelDetail(state, service.travelDetail(id)); setSelectedId(idState, id)
}
