package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.DtrEntryDto
import ph.melvilin.hris.employee.data.api.LeaveApplicationDto
import ph.melvilin.hris.employee.data.api.LeaveBalanceDto
import ph.melvilin.hris.employee.data.api.PayslipDto
import ph.melvilin.hris.employee.data.api.PdsDetailDto
import ph.melvilin.hris.employee.data.api.PdsListItemDto
import ph.melvilin.hris.employee.data.api.PerformanceItemDto
import ph.melvilin.hris.employee.data.api.userMessage

// The performance screen, which loads performance items and shows status or errors,
// plus small state accessors and setters for the other ESS screens.

@Composable
private fun PerformanceEssScreen(onBack: () -> Unit) {
    // Remembered state survives recomposition but is lost when the screen leaves composition, so
    // returning to it triggers a fresh load.
    val items = remember { mutableStateOf<List<PerformanceItemDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    // Holds the id of the item whose action is in progress, or null when none is.
    val busyId = remember { mutableStateOf<Int?>(null) }
    // Coroutines launched from item actions are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // The Unit key makes the load run once each time the screen enters composition, not on every
    // recomposition. On failure, items stay as they were and only the status message is set.
    LaunchedEffect(Unit) {
        try {
            reloadPerformance(items)
        } catch (e: Exception) {
            setPerformanceStatus(status, "Load failed: ${e.userMessage()}")
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PerformanceTitle() },
                navigationIcon = { PerformanceNavigationIcon(onBack) },
            )
        },
    ) { inner ->
        LazyColumn(Modifier.fillMaxSize().padding(inner).padding(8.dp)) {
            performanceStatusValue(status)?.let { m ->
                item { PerformanceStatusMessage(m) }
            }
            // The empty placeholder appears only when there are no items and no status. After a
            // failed load, the error shows in its place. Before the first load finishes, the
            // placeholder does show.
            if (performanceItemsValue(items).isEmpty() && performanceStatusValue(status) == null) {
                item { PerformanceEmptyState() }
            }
            // Keys are item ids, so ids must be unique within the list, because LazyColumn throws
            // on duplicate keys. Row state follows the id across reloads rather than the position.
            items(performanceItemsValue(items), key = { it.id }) { it ->
                PerformanceItemContent(it, scope, busyId, status, items)
            }
        }
    }
}

private fun performanceItemsValue(state: MutableState<List<PerformanceItemDto>>): List<PerformanceItemDto> = state.value
private fun performanceStatusValue(state: MutableState<String?>): String? = state.value
internal fun performanceBusyIdValue(state: MutableState<Int?>): Int? = state.value
/**
 * The fetched list replaces the whole list. Exceptions from the call reach the caller, which
 * decides how to report them.
 */
internal suspend fun reloadPerformance(items: MutableState<List<PerformanceItemDto>>) {
    setPerformanceItems(items, ApiClient.api.performanceList().items)
}

internal fun setEssHubValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLeaveBalances(state: MutableState<List<LeaveBalanceDto>>, value: List<LeaveBalanceDto>) {
    state.value = value
}

private fun setLeaveApplications(
    state: MutableState<List<LeaveApplicationDto>>,
    value: List<LeaveApplicationDto>,
) {
    state.value = value
}

private fun setLeavePage(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setLeaveSelectedIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setLeaveError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setLeaveMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setLeaveFilter(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setLeaveStatus(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setLeaveDetail(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setDtrPage(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDtrIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun setDtrEntries(state: MutableState<List<DtrEntryDto>>, value: List<DtrEntryDto>) {
    state.value = value
}

private fun setDtrError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setDtrMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setPayslips(state: MutableState<List<PayslipDto>>, value: List<PayslipDto>) {
    state.value = value
}

private fun setPayslipsError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun pdsListValue(state: MutableState<List<PdsListItemDto>>): List<PdsListItemDto> = state.value
private fun pdsDetailValue(state: MutableState<PdsDetailDto?>): PdsDetailDto? = state.value
private fun pdsSearchValue(state: MutableState<String>): String = state.value
internal fun pdsTabValue(state: MutableState<String>): String = state.value
internal fun pdsSortValue(state: MutableState<String>): String = state.value
internal fun pdsFormValue(state: MutableState<String>): String = state.value
internal fun pdsExpandedValue(state: MutableState<Boolean>): Boolean = state.value
internal fun setPdsExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
