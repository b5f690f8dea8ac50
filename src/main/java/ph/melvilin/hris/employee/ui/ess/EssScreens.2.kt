package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.LeaveApplicationDto
import ph.melvilin.hris.employee.data.api.LeaveBalanceDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.ui.components.OfflineBanner
import ph.melvilin.hris.employee.ui.pdf.PdfCache

@Composable
fun EssHubScreen(
    onAttendance: () -> Unit,
    onMyEmployment: () -> Unit,
    onPayrollOverview: () -> Unit,
    onCompensation: () -> Unit,
    onAdditional: () -> Unit,
    onDocuments: () -> Unit,
    onLeave: () -> Unit,
    onCasual: () -> Unit,
    onDtr: () -> Unit,
    onDtrAdjust: () -> Unit,
    onShift: () -> Unit,
    onPayrun: () -> Unit,
    onAuditTrail: () -> Unit,
    onThirteenthMonth: () -> Unit,
    onPayreg: () -> Unit,
    onR1901: () -> Unit,
    onAlphalist: () -> Unit,
    onOvertime: () -> Unit,
    onMedical: () -> Unit,
    onTraining: () -> Unit,
    onRecognition: () -> Unit,
    onPerformance: () -> Unit,
    onOnboarding: () -> Unit,
    onTerritory: () -> Unit,
    onTasks: () -> Unit,
    onSettings: () -> Unit,
    openDocument: (String, String?, suspend () -> ResponseBody) -> Unit,
    onPrefetchCore: suspend () -> Unit,
    onOpenOfflineData: () -> Unit,
    onDownloadHubData: () -> Unit,
) {
    var offline by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Opens a fetched document through the PDF cache; the MIME type and title are optional.
    fun openMedia(
        file: String,
        fetch: suspend () -> ResponseBody,
        mimeType: String? = null,
        title: String? = null,
    ) {
        PdfCache.open(scope, context, file, fetch, onOpenOfflineData, mimeType, title)
    }

    // Only the MIME type is fixed here; the title is left null.
    fun openPdf(file: String, fetch: suspend () -> ResponseBody) {
        openMedia(file, fetch, "application/pdf")
    }

    OfflineBanner(offline)
}

/** Employee self-service leave screen. Shows balances, lets the employee file a
 *  request with an optional half-day (morning) flag, opens the Leave Card and the
 *  Leave Application Form PDFs, and cancels pending requests. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun LeaveEssScreen(
    onBack: () -> Unit,
    openPdf: (file: String, fetch: suspend () -> ResponseBody) -> Unit,
) {
    var balances by remember { mutableStateOf(emptyList<LeaveBalanceDto>()) }
    var apps by remember { mutableStateOf(emptyList<LeaveApplicationDto>()) }
    // Fixed to the current year. It selects both the online queries and the cache keys, so each
    // year has its own cached lists.
    var year by remember { mutableIntStateOf(LocalDate.now().year) }
    var filing by remember { mutableStateOf(false) }
    // 0 stands for no leave type picked and keeps Submit disabled.
    var leaveTypeId by remember { mutableIntStateOf(0) }
    // Default the filing dates to tomorrow.
    var dateFrom by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    // Same default as dateFrom, so the prefilled range covers a single day.
    var dateTo by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var reason by remember { mutableStateOf("") }
    var halfDay by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf<String?>(null) }
    var offlineNote by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The application object must be HrisApp; any other application class makes this cast throw.
    val app = context.applicationContext as HrisApp

    suspend fun reload() {
        val bal = app.repo.myLeaveBalances(year)
        val ap = app.repo.myLeaveApplications(year)
        val offBal = app.offlineCache.readListCache<LeaveBalanceDto>(
            "leave_balances_$year",
        ).orEmpty()
        val offApp = app.offlineCache.readListCache<LeaveApplicationDto>(
            "leave_applications_$year",
        ).orEmpty()
        // Fall back to the cached lists when the online reads fail.
        val balPick = ph.melvilin.hris.employee.data.cache.pickList(bal, offBal, "Leave balances")
        val appPick = ph.melvilin.hris.employee.data.cache.pickList(ap, offApp, "Leave applications")
        balances = balPick.list
        apps = appPick.list
        // Only lists that came from the cache add a label, so offlineNote is null when both reads
        // succeeded online. With both from the cache the two labels are joined with " · ".
        offlineNote = listOfNotNull(balPick.cachedLabel, appPick.cachedLabel)
            .takeIf { it.isNotEmpty() }?.joinToString(" · ")
    }

    // Runs once when the screen enters composition. A failed load is shown in status instead of
    // crashing the screen.
    LaunchedEffect(Unit) {
        try {
            reload()
        } catch (e: Exception) {
            status = "Load failed: ${userMessage(e)}"
        }
    }

    // Cancel one of the employee's own pending leave requests. The button is only offered for
    // rows that are still Pending.
    suspend fun cancelLeave(
        row: LeaveApplicationDto,
    ) {
        val result = runCatching { app.repo.cancelMyLeave(row.id) }
        result
            .onSuccess {
                status = "Leave request cancelled."
                reload()
            }
            .onFailure { status = "Cancel failed: ${userMessage(it)}" }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Strings.get("ess.leave")) },
                navigationIcon = { NavIcon(onBack, contentDescription = "Back") },
            )
        },
    ) { p ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(p)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OfflineBanner(offlineNote)
            Text(
                "Balances ($year)",
                style = MaterialTheme.typography.titleSmall,
            )
            // Keyed only on openPdf. The lambda reads year from its state each time it is clicked,
            // so a changed year is still picked up.
            val generateLeaveCard = remember(openPdf) {
                {
                    openPdf("LeaveCard_$year", { api.leaveCardPdf(year) })
                }
            }
            Button(
                onClick = generateLeaveCard,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Generate printable Leave Card $year (PDF)") }
            if (balances.isEmpty()) {
                Text(
                    "No leave credits for this year.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            balances.forEach { b ->
                val pickLeaveType = remember(b) {
                    {
                        leaveTypeId = b.leaveTypeId
                        filing = true
                    }
                }
                ListItem(
                    headlineContent = { balanceHeadline(b) },
                    supportingContent = { balanceSupporting(b) },
                    modifier = Modifier.clickable(onClick = pickLeaveType),
                )
            }
            if (!filing) {
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = { filing = true },
                ) {
                    Text("+ File a leave request")
                }
            } else {
                Text("Leave type", style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    leaveTypeChips(balances, leaveTypeId)
                }
                OutlinedTextField(
                    value = dateFrom,
                    onValueChange = { dateFrom = it },
                    label = { Text("From (YYYY-MM-DD)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = dateTo,
                    onValueChange = { dateTo = it },
                    label = { Text("To (YYYY-MM-DD)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Reason") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = halfDay,
                        onCheckedChange = { halfDay = it },
                    )
                    Text("Half day (morning)")
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Submit needs no pending action, a picked leave type (0 means none) and
                    // non-blank dates. The date text is not parsed here; it is sent as typed.
                    Button(
                        enabled = !busy && leaveTypeId > 0 && dateFrom.isNotBlank() &&
                                dateTo.isNotBlank(),
                        onClick = {
                            busy = true
                            scope.launch {
                                val result = runCatching {
                                    val resp = app.repo.applyLeave(
                                        ph.melvilin.hris.employee.data.api.LeaveRequestCreate(
                                            leaveTypeId = leaveTypeId,
                                            dateFrom = dateFrom,
                                            dateTo = dateTo,
                                            totalDays = 0.0,
                                            isHalfDay = halfDay.takeIf { it },
                                            reason = reason.takeIf { it.isNotBlank() },
                                        ),
                                    )
                                    // The form closes but keeps its field values and leave type,
                                    // so the next filing starts from the last entries.
                                    status = receipt(resp)
                                    filing = false
                                    reload()
                                }
                                // busy is cleared whether the filing succeeded or failed, so
                                // Submit becomes usable again either way.
                                result
                                    .onFailure {
                                        status = "Filing failed: ${userMessage(it)}"
                                    }.also {
                                        busy = false
                                    }
                            }
                        },
                    ) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text("Submit")
                        }
                    }
                    // Only hides the form; entered values and the picked leave type stay.
                    OutlinedButton(onClick = { filing = false }) { Text("Cancel") }
                }
            }
            status?.let {
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
            Text(
                "Applications",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 8.dp),
            )
            for (a in apps) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                ) {
                    // Falls back to the id when the leave type name is null.
                    val title = a.leaveType ?: "Leave #${a.id}"
                    Text(title, style = MaterialTheme.typography.titleSmall)
                    // Status, full date range and day count.
                    val days = a.totalDays?.let { "$it day(s)" }
                    val line2 = listOfNotNull(
                        a.status,
                        "${a.dateFrom ?: ""} → ${a.dateTo ?: ""}",
                        days
                    ).joinToString(" · ")
                    Text(line2, style = MaterialTheme.typography.bodySmall)
                    Row(
                        modifier = Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        val generateForm = remember(a, openPdf) {
                            {
                                // One file name per application id; id 42 gives "LeaveForm_42".
                                openPdf("LeaveForm_${a.id}", { api.leaveFormPdf(a.id) })
                            }
                        }
                        OutlinedButton(
                            onClick = generateForm
                        ) { Text("Form PDF") }
                        // Only a still-pending request can be cancelled; other rows show no button.
                        if (a.status.equals("Pending", ignoreCase = true)) {
                            // busy is shared with Submit, so a running cancel disables every
                            // cancel button and the Submit button until it finishes.
                            val cancelThis = remember(scope, a, app) {
                                {
                                    busy = true
                                    scope.launch {
                                        // This runCatching also covers the reload() that
                                        // cancelLeave runs after a successful cancel, since that
                                        // reload sits outside cancelLeave's own runCatching.
                                        // Either way busy is cleared afterwards.
                                        runCatching { cancelLeave(a) }
                                            .also {
                                                busy = false
                                            }
                                    }
                                }
                            }
                            OutlinedButton(onClick = cancelThis, enabled = !busy) {
                                Text("Cancel request")
                            }
                        }
                    }
                }
            }
            if (apps.isEmpty()) {
                Text(
                    "No applications yet.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

}
