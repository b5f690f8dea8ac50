package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.FileOvertimeRequest
import ph.melvilin.hris.employee.data.api.OvertimeAuthorityDto
import ph.melvilin.hris.employee.data.api.OvertimeEntryDto
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * Files one overtime entry, or queues it when offline, then reloads the overtime lists; the caller
 * sets busy beforehand.
 */
internal suspend fun fileOvertime(
    app: HrisApp,
    authorityId: MutableIntState,
    authorityIdText: MutableState<String>,
    date: MutableState<String>,
    timeFrom: MutableState<String>,
    timeTo: MutableState<String>,
    rate: MutableState<String>,
    status: MutableState<String>,
    api: ApiService,
    authorities: MutableState<List<OvertimeAuthorityDto>>,
    entries: MutableState<List<OvertimeEntryDto>>,
    busy: MutableState<Boolean>,
) {
    try {
        val id = resolvedAuthorityId(authorityId, authorityIdText)
        // If no authority id resolves, nothing is filed and status stays unchanged; busy is still
        // cleared below.
        if (id != null) {
            val req = FileOvertimeRequest(
                id,
                date.value.trim(),
                timeFrom.value.trim(),
                timeTo.value.trim(),
                rate.value.trim().toDoubleOrNull(),
            )
            // First flag: filed online; second flag: queued for later sync.
            val (ok, queued) = app.offline.fileOvertimeOrQueue(req)
            status.value = when {
                ok -> "Overtime filed."
                queued -> "Offline — overtime queued for sync."
                else -> "File failed."
            }
            // Rate is cleared after every outcome, including a failed file.
            rate.value = ""
            // Reload runs even when the entry was only queued; if it throws, the catch below
            // replaces the status.
            reloadOvertime(api, authorities, entries, authorityId)
        }
    } catch (e: Exception) {
        status.value = "File failed: ${e.userMessage()}"
    } finally {
        // Runs on every path, so the submit button never stays stuck busy.
        busy.value = false
    }
}
