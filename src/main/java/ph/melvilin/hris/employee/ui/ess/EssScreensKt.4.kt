package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.OvertimeAuthorityDto
import ph.melvilin.hris.employee.data.api.OvertimeEntryDto

// State readers and writers of the overtime ESS screen and the reload routine that fills them.
private fun authorityList(state: MutableState<List<OvertimeAuthorityDto>>) = state.value
private fun entryList(state: MutableState<List<OvertimeEntryDto>>) = state.value
private fun selectedAuthorityId(state: MutableIntState) = state.intValue
private fun manualIdText(state: MutableState<String>) = state.value
private fun dateText(state: MutableState<String>) = state.value
private fun startTimeText(state: MutableState<String>) = state.value
private fun endTimeText(state: MutableState<String>) = state.value
private fun reasonText(state: MutableState<String>) = state.value
private fun messageText(state: MutableState<String>) = state.value
private fun readFlag(state: MutableState<Boolean>) = state.value
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private suspend fun reload(
  service: ApiService,
  authorityState: MutableState<List<OvertimeAuthorityDto>>,
  entryState: MutableState<List<OvertimeEntryDto>>,
  selectedIdState: MutableIntState,
) {
  val authorities = service.overtimeAuthorities()
  setAuthorities(authorityState, authorities.items)

  // If myOvertime throws, the authority list set above stays updated while the entry list keeps
  // its old value and no preselection runs.
  val entries = service.myOvertime()
  setEntries(entryState, entries.items)

  // Preselect the first authority when none has been chosen yet.
  if (selectedAuthorityId(selectedIdState) == 0 && authorityList(authorityState).isNotEmpty()) {
    setSelectedAuthorityId(selectedIdState, authorityList(authorityState).first().id)
  }
}

// Uses the selected authority, or else the id typed in by hand.
private fun resolvedAuthorityId(
  selectedIdState: MutableIntState,
  manualIdState: MutableState<String>,
): Int? = if (selectedAuthorityId(selectedIdState) > 0) {
  // Only an id above zero counts as chosen; zero or a negative id falls back to the typed text.
  selectedAuthorityId(selectedIdState)
} else {
  // Surrounding spaces are ignored, so " 12 " gives 12; blank, non-numeric or out-of-Int-range
  // text gives null.
  manualIdText(manualIdState).trim().toIntOrNull()
}
