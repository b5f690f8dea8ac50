/*
 * Builds the employee self-service screens in Jetpack Compose: a hub list whose rows pick a
 * section, and one screen per section for leave, payslips, time records, certificates, overtime,
 * travel, grievances, documents, the personal data sheet and performance ratings. The hub keeps
 * one nullable section key in a MutableState. Each row writes its key into it, and each section
 * screen gets a back callback that sets it to null, which brings the hub list back. Screens keep
 * their own remembered state, start loading in a LaunchedEffect, and run writes in a remembered
 * coroutine scope behind a busy flag. Leave, payslip, time record and certificate reads, and some
 * filings, go through the application's offline repository, which returns data together with a
 * banner text; the other calls go to the API service directly.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package ph.melvilin.hris.employee.ui.ess

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Pencil
import java.math.RoundingMode
import java.time.LocalDate
import java.time.YearMonth
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.ApiService
import ph.melvilin.hris.employee.data.api.CertificateRequestBody
import ph.melvilin.hris.employee.data.api.CertificateRequestDto
import ph.melvilin.hris.employee.data.api.TravelItineraryRequest
import ph.melvilin.hris.employee.data.api.FileTravelRequest
import ph.melvilin.hris.employee.data.api.DocumentCategoryDto
import ph.melvilin.hris.employee.data.api.DocumentFileDto
import ph.melvilin.hris.employee.data.api.DtrEntryDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto
import ph.melvilin.hris.employee.data.api.FileGrievanceRequest
import ph.melvilin.hris.employee.data.api.FileOvertimeRequest
import ph.melvilin.hris.employee.data.api.GrievanceDto
import ph.melvilin.hris.employee.data.api.LeaveApplicationDto
import ph.melvilin.hris.employee.data.api.LeaveBalanceDto
import ph.melvilin.hris.employee.data.api.MultipartHelper
import ph.melvilin.hris.employee.data.api.OvertimeAuthorityDto
import ph.melvilin.hris.employee.data.api.OvertimeEntryDto
import ph.melvilin.hris.employee.data.api.PayslipDto
import ph.melvilin.hris.employee.data.api.PdsDetailDto
import ph.melvilin.hris.employee.data.api.PdsListItemDto
import ph.melvilin.hris.employee.data.api.PerformanceItemDto
import ph.melvilin.hris.employee.data.api.TravelDetailDto
import ph.melvilin.hris.employee.data.api.TravelExpenseReportRequest
import ph.melvilin.hris.employee.data.api.TravelOrderDto
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.ui.components.OfflineBanner
import ph.melvilin.hris.employee.ui.pdf.PdfCache

/**
 * Shows the hub list, or the screen for the current section in its place. initialSection is read
 * only when the state is first remembered, so a later change of that argument does not move the
 * screen. A key that matches no branch, including null, falls through to the hub list.
 */
@Composable
fun EssHubScreen(onBack: () -> Unit, onOpenPdf: () -> Unit, initialSection: String? = null) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Passes a PDF fetch to PdfCache.open with the title as both the file name and the shown
    // title, the MIME type fixed to application/pdf, and onOpenPdf as the callback. The fetch
    // lambda is handed over, not run here.
    fun openPdf(title: String, fetch: suspend () -> ResponseBody) {
        PdfCache.open(scope, ctx, title, fetch, onOpenPdf, "application/pdf", title)
    }
    // For documents of any type, the server's file name is used as the name when present,
    // otherwise the title, and the MIME type is passed on as given, even when null.
    fun openMedia(title: String, fetch: suspend () -> ResponseBody, filename: String?, mediaType: String?) {
        PdfCache.open(scope, ctx, filename ?: title, fetch, onOpenPdf, mediaType, title)
    }
    // The chosen section replaces the hub; going back from it clears the section.
    val sectionState = remember { mutableStateOf(initialSection) }
    var section by sectionState
    // Each branch gets a lambda that writes null back, so leaving a section returns here. The
    // payslip, certificate and leave screens also get the PDF opener, and the documents screen
    // gets the media opener.
    when (section) {
        "payslips" -> PayslipsEssScreen({ section = null }, ::openPdf)
        "certs" -> CertificateEssScreen({ section = null }, ::openPdf)
        "leave" -> LeaveEssScreen({ section = null }, ::openPdf)
        "grievance" -> GrievanceEssScreen { section = null }
        "docs" -> DocumentsEssScreen({ section = null }, ::openMedia)
        "ipcr" -> PerformanceEssScreen { section = null }
        "pds" -> PdsEssScreen { section = null }
        "dtr" -> DtrEssScreen { section = null }
        "ot" -> OvertimeEssScreen { section = null }
        "monetization" -> MonetizationEssScreen { section = null }
        "schedule" -> ScheduleEssScreen { section = null }
        "travel" -> TravelEssScreen { section = null }
        "career" -> CareerHubScreen { section = null }
        else -> Scaffold(
            topBar = {
                TopAppBar(
                    title = { ess_hub_title() },
                    navigationIcon = { EssHubBackButton(onBack)() },
                )
            },
        ) { pad ->
            LazyColumn(Modifier.fillMaxSize().padding(pad).padding(8.dp)) {
                // Two kinds of row are mixed. The class rows are built with the state and then
                // invoked with this item scope as an argument. The extension rows take the item
                // scope as their receiver. Every row writes into the same section state, and the
                // order of these item calls is the order on screen.
                item { EssHubPdsItem(sectionState)(this) }
                item { EssHubCareerItem(sectionState)(this) }
                item { EssHubLeaveItem(sectionState)(this) }
                item { EssHubItemDtr(sectionState) }
                item { EssHubItemSchedule(sectionState) }
                item { EssHubItemOt(sectionState) }
                item { EssHubItemTravel(sectionState) }
                item { EssHubMonetizationItem(sectionState)(this) }
                item { EssHubItemPayslips(sectionState) }
                item { EssHubDocsItem(sectionState)(this) }
                item { EssHubItemCerts(sectionState) }
                item { EssHubIpcrItem(sectionState)(this) }
                item { EssHubItemGrievance(sectionState) }
            }
        }
    }
}

@Composable
private fun ess_hub_title() {
    Text("Employee Self-Service")
}

/**
 * Wraps the hub's back action in an object whose invoke draws the icon button. The top bar slot
 * builds it and calls it at once.
 */
private class EssHubBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
    }
}

/**
 * Hub row that writes "pds" into the shared section on a tap, which the hub's when turns into
 * PdsEssScreen.
 */
private class EssHubPdsItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("PDS (upload)") },
            modifier = Modifier.clickable { section.value = "pds" },
            supportingContent = { Text("Upload scanned Personal Data Sheet (PDF/image)") },
        )
    }
}

/**
 * Hub row that writes "career"; the hub's when then shows CareerHubScreen with a back lambda that
 * clears the key.
 */
private class EssHubCareerItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("Career progression") },
            modifier = Modifier.clickable { section.value = "career" },
            supportingContent = { Text("Browse promotions and progression milestones") },
        )
    }
}

/**
 * Hub row that writes "leave", which the hub maps to LeaveEssScreen together with the PDF opener.
 */
private class EssHubLeaveItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("Leave") },
            modifier = Modifier.clickable { section.value = "leave" },
            supportingContent = { Text("Browse & view your leave balances") },
        )
    }
}

/*
 * Draws one tappable row of the ESS hub list for the daily time record. Tapping it stores the key
 * "dtr" in the shared section state, which this row sets but never reads or clears.
 */
/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.EssHubItemDtr(section: MutableState<String?>) {
    // The hub's when maps the key written here to DtrEssScreen, which needs no opener.
    ListItem(
        modifier = Modifier.clickable { section.value = "dtr" },
        headlineContent = {
            Text("Daily Time Record", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Clock In / Out records", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/*
 * Draws one tappable ESS hub row for the schedule. A tap writes "schedule" into the shared
 * nullable section state, replacing whatever key it held before.
 */
@Composable
private fun LazyItemScope.EssHubItemSchedule(section: MutableState<String?>) {
    // The supporting line is fixed text, so the shift times shown never change with any data.
    ListItem(
        modifier = Modifier.clickable { section.value = "schedule" },
        headlineContent = {
            Text("Schedule", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Tomorrow's shift: 08:00 AM – 05:00 PM", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/*
 * Renders the overtime row of the ESS hub list. A click assigns "ot" to the shared section state,
 * which each of the other rows overwrites with its own key.
 */
/**
 * It takes the state itself rather than a callback and assigns section.value directly, so the
 * caller owns and reads that state.
 */
@Composable
private fun LazyItemScope.EssHubItemOt(section: MutableState<String?>) {
    // The hub's when maps "ot" to OvertimeEssScreen.
    ListItem(
        modifier = Modifier.clickable { section.value = "ot" },
        headlineContent = {
            Text("Overtime (OT)", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("OT hours & status", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/*
 * Draws the travel orders row of the ESS hub. Clicking it sets the shared nullable section state
 * to "travel", and the row never sets it back to null.
 */
/**
 * Both texts are literal strings and the styles come from MaterialTheme, so the row follows the
 * current theme's typography and colours.
 */
@Composable
private fun LazyItemScope.EssHubItemTravel(section: MutableState<String?>) {
    // The hub's when maps "travel" to TravelEssScreen, which switches between its own list and
    // detail views inside this one section.
    ListItem(
        modifier = Modifier.clickable { section.value = "travel" },
        headlineContent = {
            Text("Travel Orders", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Business travel requests", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/**
 * Hub row that writes "monetization"; the hub's when maps that key to MonetizationEssScreen.
 */
private class EssHubMonetizationItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("Monetization") },
            modifier = Modifier.clickable { section.value = "monetization" },
            supportingContent = { Text("Apply & view monetization requests") },
        )
    }
}

/*
 * Renders a clickable ESS hub row for payslips. Its only effect is to set the shared section state
 * to "payslips", and any composable reading that MutableState then recomposes.
 */
@Composable
private fun LazyItemScope.EssHubItemPayslips(section: MutableState<String?>) {
    // The headline uses bodyMedium at medium weight and the supporting text uses bodySmall in
    // onSurfaceVariant, the same as the other hub rows.
    ListItem(
        modifier = Modifier.clickable { section.value = "payslips" },
        headlineContent = {
            Text("Payslips", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Salary statements", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/**
 * Hub row that writes "docs"; the documents screen it leads to gets the media opener rather than
 * the PDF one, because its files can be of any type.
 */
private class EssHubDocsItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("Documents") },
            modifier = Modifier.clickable { section.value = "docs" },
            supportingContent = { Text("Browse & upload scanned employee documents") },
        )
    }
}

/*
 * Shows the ESS hub row for HR forms and certificates. Because clickable wraps the whole ListItem,
 * a tap anywhere on the row sets the shared section state to "certs".
 */
/**
 * A repeated tap only writes "certs" again, because the row keeps no state of its own.
 */
@Composable
private fun LazyItemScope.EssHubItemCerts(section: MutableState<String?>) {
    // The hub's when maps "certs" to CertificateEssScreen, which also gets the PDF opener.
    ListItem(
        modifier = Modifier.clickable { section.value = "certs" },
        headlineContent = {
            Text("HR Forms / Certificates", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Request HR documents", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/**
 * Hub row that writes "ipcr", which the hub maps to PerformanceEssScreen.
 */
private class EssHubIpcrItem(
    private val section: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ListItem(
            headlineContent = { Text("IPCR") },
            modifier = Modifier.clickable { section.value = "ipcr" },
            supportingContent = { Text("Browse IPCR list") },
        )
    }
}

/*
 * Shows the grievances row of the ESS hub list, which writes "grievance" into the shared section
 * state when clicked. Note that the key is singular while the headline reads Grievances.
 */
/**
 * Only the click handler touches the state, and the headline and supporting texts are static.
 */
@Composable
private fun LazyItemScope.EssHubItemGrievance(section: MutableState<String?>) {
    // The hub's when maps "grievance" to GrievanceEssScreen, which takes only a back lambda.
    ListItem(
        modifier = Modifier.clickable { section.value = "grievance" },
        headlineContent = {
            Text("Grievances", style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium))
        },
        supportingContent = {
            Text("Submit a concern or complaint", style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
        },
    )
}

/**
 * A second hub overload that takes one callback per destination, a document opener, a prefetch
 * function and offline callbacks. Its body sets up an offline text state, a coroutine scope and
 * two local openers, then draws OfflineBanner with that text.
 */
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
        // Here the callback passed to PdfCache.open is onOpenOfflineData, and the file argument is
        // the name; the title stays null unless the caller gives one.
        PdfCache.open(scope, context, file, fetch, onOpenOfflineData, mimeType, title)
    }

    // Fixes the MIME type to application/pdf and leaves the title null.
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
    // Balances and applications are kept both as state objects and as delegated vars:
    // reloadLeaveScreen writes through the objects, while the screen reads the vars.
    val balancesState = remember { mutableStateOf(emptyList<LeaveBalanceDto>()) }
    var balances by balancesState
    val appsState = remember { mutableStateOf(emptyList<LeaveApplicationDto>()) }
    var apps by appsState
    // Starts at the current year; reloadLeaveScreen replaces it with the year of the balances. It
    // names the leave card PDF.
    val yearState = remember { mutableIntStateOf(LocalDate.now().year) }
    var year by yearState
    // Switches the column between the "File a leave request" button and the filing form.
    var filing by remember { mutableStateOf(false) }
    // Zero means no leave type chosen; Submit stays disabled until it is positive.
    // reloadLeaveScreen, a chip or a tap on a balance row sets it.
    val leaveTypeIdState = remember { mutableIntStateOf(0) }
    var leaveTypeId by leaveTypeIdState
    // Default the filing dates to tomorrow.
    var dateFrom by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var dateTo by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var reason by remember { mutableStateOf("") }
    var halfDay by remember { mutableStateOf(false) }
    // Holds the last load, filing or cancel outcome, shown under the form; null shows nothing.
    var status by remember { mutableStateOf<String?>(null) }
    val offlineNoteState = remember { mutableStateOf<String?>(null) }
    var offlineNote by offlineNoteState
    // One busy flag covers filing and cancelling, so while either runs, Submit and every Cancel
    // request button are disabled.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The cast expects the application object to be HrisApp; its offline field provides the leave
    // reads and fileLeaveOrQueue.
    val app = context.applicationContext as HrisApp
    val api = ApiClient.api

    suspend fun reload() {
        // Balances and applications come from OfflineRepository ("leave_balances" /
        // "leave_applications"), which falls back to the cached responses when the reads fail.
        reloadLeaveScreen(app, yearState, balancesState, appsState, offlineNoteState, leaveTypeIdState)
    }

    // Runs once each time the screen enters composition. An exception from the reload becomes a
    // status line, and the lists keep their previous content.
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
        // runCatching wraps only the cancel call. On success the status is set and both lists
        // reload, so the row then shows whatever the server now returns for it.
        val result = runCatching { api.cancelLeave(row.id) }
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
                title = { Text("Leave") },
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
            // Keyed only on openPdf, yet the file name and the download read year at click time,
            // because the delegated var reads yearState when it is accessed. For year 2024 the
            // name is LeaveCard_2024.
            val generateLeaveCard = remember(openPdf) {
                {
                    openPdf("LeaveCard_$year", { api.downloadLeaveCard(year) })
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
            // A tap on a balance row both chooses its leave type and opens the form, so the
            // matching chip is already selected when the form appears.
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
                    // The chips come from the same balances, so a leave type with no balance row
                    // cannot be picked here.
                    leaveTypeChips(balances, leaveTypeIdState)
                }
                // Both dates are free text sent as typed; the only check before Submit is that
                // neither is blank.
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
                    // Submit needs a positive leave type and two non-blank dates; the reason may
                    // be blank and is then sent as null.
                    Button(
                        enabled = !busy && leaveTypeId > 0 && dateFrom.isNotBlank() &&
                                dateTo.isNotBlank(),
                        onClick = {
                            busy = true
                            scope.launch {
                                // The filing, the receipt text, closing the form and the reload
                                // all run inside one runCatching, so an exception at any of these
                                // steps ends in the failure text.
                                val result = runCatching {
                                    // Sends the request or keeps it for later. halfDayPeriod stays
                                    // null unless the half-day box is ticked.
                                    val resp = app.offline.fileLeaveOrQueue(
                                        ph.melvilin.hris.employee.data.api.FileLeaveRequest(
                                            leaveTypeId = leaveTypeId,
                                            dateFrom = dateFrom,
                                            dateTo = dateTo,
                                            isHalfDay = halfDay,
                                            // Half-day period 1 is the morning.
                                            halfDayPeriod = 1.takeIf { halfDay },
                                            reason = reason.takeIf { it.isNotBlank() },
                                        ),
                                    )
                                    status = receipt(resp)
                                    filing = false
                                    reload()
                                }
                                // also runs for both outcomes, so busy is cleared after a failure
                                // as well as after a success.
                                result
                                    .onFailure {
                                        status = "Filing failed: ${userMessage(it)}"
                                    }.also {
                                        busy = false
                                    }
                            }
                        },
                    ) {
                        // While the request runs, the label becomes an 18 dp spinner in the same
                        // button.
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text("Submit")
                        }
                    }
                    // Cancel only closes the form; the typed dates, reason, half-day flag and
                    // chosen type stay for the next time it is opened.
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
            // Rows appear in the order the offline repository returns them; nothing is sorted
            // here.
            for (a in apps) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                ) {
                    // Falls back to the id, so an application 15 with no type name is titled
                    // "Leave #15".
                    val title = a.leaveType ?: "Leave #${a.id}"
                    Text(title, style = MaterialTheme.typography.titleSmall)
                    // Status, full date range and day count.
                    val days = a.totalDays?.let { "$it day(s)" }
                    // Only the status and the day count can drop out, since the range string is
                    // never null. With status Pending, two ISO dates and totalDays 2 the line
                    // reads "Pending · <from> → <to> · 2 day(s)"; with both dates missing the
                    // middle part is just the arrow.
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
                        // Keyed on the row and the opener; the file name carries the application
                        // id, e.g. LeaveForm_15.
                        val generateForm = remember(a, openPdf) {
                            {
                                openPdf("LeaveForm_${a.id}", { api.downloadLeaveForm(a.id) })
                            }
                        }
                        OutlinedButton(
                            onClick = generateForm
                        ) { Text("Form PDF") }
                        // Only a still-pending request can be cancelled; other rows show no button.
                        if (a.status.equals("Pending", ignoreCase = true)) {
                            // Keyed on the row, so the remembered lambda always cancels that row's
                            // id. Setting busy first disables the other buttons before the
                            // coroutine starts.
                            val cancelThis: () -> Unit = remember(scope, a, app) {
                                {
                                    busy = true
                                    scope.launch {
                                        // runCatching here also catches an exception from the
                                        // reload inside cancelLeave, so busy is reset in every
                                        // case.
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

/**
 * Back icon for the leave screen's top bar, with the description passed in by the caller.
 */
@Composable
private fun NavIcon(onBack: () -> Unit, contentDescription: String) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = contentDescription)
    }
}

/**
 * The headline tries the name, then the code, then the numeric id, e.g. "Leave type 3" when both
 * texts are missing.
 */
@Composable
private fun balanceHeadline(b: LeaveBalanceDto) {
    Text(b.name ?: b.code ?: "Leave type ${b.leaveTypeId}")
}

@Composable
private fun balanceSupporting(b: LeaveBalanceDto) {
    // A missing figure shows as a dash rather than "null".
    Text("Balance ${b.balance ?: "—"} · Earned ${b.earned ?: "—"} · Used ${b.used ?: "—"}")
}

// One chip per leave type in the balances; the picked one is shown selected.
@Composable
private fun FlowRowScope.leaveTypeChips(balances: List<LeaveBalanceDto>, leaveTypeId: MutableIntState) {
    // The chip label prefers the code over the name, the reverse of the balance headline, and
    // falls back to "#" plus the id.
    balances.forEach { b ->
        FilterChip(
            selected = leaveTypeId.intValue == b.leaveTypeId,
            onClick = { setSelectedLeaveTypeId(leaveTypeId, b.leaveTypeId) },
            label = { Text(b.code ?: b.name ?: "#${b.leaveTypeId}") },
        )
    }
}

// resp is (sent, queued) from OfflineRepository.fileLeaveOrQueue.
private fun receipt(resp: Pair<Boolean, Boolean>): String = when {
    // When both flags are true the filed text wins; when both are false the result is "Filing
    // failed."
    resp.first -> "Leave request filed."
    resp.second -> "Saved offline — will sync when online."
    else -> "Filing failed."
}

/**
 * Fills the leave screen's states from the offline repository: year and balances first, then
 * applications, then one banner text, and last a default leave type. If the applications read
 * throws, the year and balances are already written. The balances banner wins, so the applications
 * banner only shows when the first is null.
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
    // A year of zero or less in the response falls back to the current year.
    setLeaveYear(yearState, balances.year.takeIf { it > 0 } ?: LocalDate.now().year)
    setLeaveBalances(balancesState, balances.items)
    val applicationsResult = app.offline.leaveApplications()
    val applications = applicationsResult.data
    setLeaveApplications(applicationsState, applications.items)
    setOfflineBanner(bannerState, balancesResult.offlineBanner ?: applicationsResult.offlineBanner)
    // Preselect the first leave type when none is chosen yet
    if (selectedTypeState.intValue == 0 && balancesState.value.isNotEmpty()) {
        setSelectedLeaveTypeId(selectedTypeState, balancesState.value.first().leaveTypeId)
    }
}

/**
 * These setters write through the state objects, so composables that read them recompose.
 */
private fun setLeaveYear(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * Public, and used both by the chips and by reloadLeaveScreen to choose a leave type.
 */
fun setSelectedLeaveTypeId(state: MutableIntState, value: Int) { state.intValue = value }
private fun setOfflineBanner(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Shows one month of time records with previous and next buttons. year and month are the keys of
 * the load effect, so changing either starts a new load and cancels one still running.
 */
@Composable
fun DtrEssScreen(onBack: () -> Unit) {
    // Read on every composition, but the remembered values take it only the first time.
    val now = Calendar.getInstance()
    val year = remember { mutableIntStateOf(now.get(Calendar.YEAR)) }
    // Calendar months count from zero, so one is added to get the range 1 to 12.
    val month = remember { mutableIntStateOf(now.get(Calendar.MONTH) + 1) }
    val items = remember { mutableStateOf<List<DtrEntryDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val app = LocalContext.current.applicationContext as HrisApp

    // Runs inside the LaunchedEffect below, so a month change cancels a load still in flight.
    suspend fun load() {
        // The result carries the entries plus the banner text, a network error and a last-sync
        // time, which decide what the status shows.
        val result = app.offline.dtr(year.intValue, month.intValue)
        val data = result.data
        // The response may correct the requested period; non-positive values keep the current one.
        year.intValue = data.year.takeIf { it > 0 } ?: year.intValue
        month.intValue = data.month.takeIf { it > 0 } ?: month.intValue
        // If the response corrected the period, the writes above changed the effect's keys, so the
        // effect runs again for the corrected period.
        items.value = data.items
        offlineNote.value = result.offlineBanner
        // Real errors only: a cached fallback is signaled by offlineBanner instead.
        status.value =
            if (data.items.isEmpty() && result.networkError != null && result.syncedAtEpochMs == null) {
                result.networkError
            } else {
                null
            }
    }

    // Clears the previous month's error first, so it does not stay on screen while the new month
    // loads.
    LaunchedEffect(year.intValue, month.intValue) {
        status.value = null
        load()
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("My DTR") }, navigationIcon = { TextButton(onClick = onBack) { Text("Back") } })
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(12.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Going back from month 1 wraps to month 12 of the year before, e.g. month 1
                    // of 2024 becomes month 12 of 2023. Both writes happen in the same click,
                    // before the next recomposition reads the keys.
                    IconButton(onClick = {
                        if (month.intValue == 1) {
                            month.intValue = 12
                            year.intValue -= 1
                        } else {
                            month.intValue -= 1
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous") }
                    // The month is padded to two digits, so month 3 of 2024 shows as 2024-03.
                    Text("${year.intValue}-${month.intValue.toString().padStart(2, '0')}")
                    // Going forward from month 12 wraps to month 1 of the next year, e.g. month 12
                    // of 2024 becomes month 1 of 2025.
                    IconButton(onClick = {
                        if (month.intValue == 12) {
                            month.intValue = 1
                            year.intValue += 1
                        } else {
                            month.intValue += 1
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next") }
                }
            }
            item { OfflineBanner(offlineNote.value) }
            item {
                if (status.value != null) Text(status.value!!, color = MaterialTheme.colorScheme.error)
            }
            item {
                // The empty text is hidden while an error shows, so the two never appear together.
                if (items.value.isEmpty() && status.value == null) Text("No entries")
            }
            // Each id must be unique within the list, because LazyColumn throws when two
            // items share a key.
            items(items.value.size, key = { items.value[it].id }) { idx ->
                DtrEntryItemContent(items.value)(this, idx)
            }
        }
    }
}

// Lists the employee's payslips; a row hands its PDF download to openPdf.
@Composable
private fun PayslipsEssScreen(onBack: () -> Unit, openPdf: (filename: String, download: suspend () -> ResponseBody) -> Unit) {
    val payslips = remember { mutableStateOf<List<PayslipDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val app = LocalContext.current.applicationContext as HrisApp

    // Loads once when the screen enters composition; leaving the section and opening it again is
    // what loads it anew.
    LaunchedEffect(Unit) {
        val result = app.offline.payslips()
        val data = result.data
        payslips.value = data
        offlineNote.value = result.offlineBanner
        // Real errors only: a cached fallback is signaled by offlineBanner instead.
        if (data.isEmpty() && result.networkError != null && result.syncedAtEpochMs == null) {
            status.value = result.networkError
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Payslips") },
                navigationIcon = { PayslipsBackButton(onBack) },
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(8.dp),
        ) {
            // The banner and the error are added as list items only when present, so they scroll
            // together with the payslips.
            offlineNote.value?.let { note ->
                item { PayslipNoteItem(note) }
            }
            status.value?.let { message ->
                item { Text(message, color = MaterialTheme.colorScheme.error) }
            }
            if (payslips.value.isEmpty() && status.value == null) {
                item { PayslipLine("No payslips") }
            }
            // Rows are keyed by payrollEntryId, which must be unique in the list; the same id is
            // what the PDF download sends.
            items(payslips.value.size, key = { payslips.value[it].payrollEntryId }) { idx ->
                PayslipRow(payslips.value[idx], openPdf)
            }
        }
    }
}

/**
 * Draws one time record for a lazy list index. It keeps the list as List<Any?> and casts the row
 * back to DtrEntryDto, so it only works with a list of those. The date keeps its first ten
 * characters, the date part of an ISO timestamp, or shows "#" when missing. The clock times
 * present are joined with dots; if none are, the row reads "Absent" when flagged absent and a dash
 * otherwise.
 */
private class DtrEntryItemContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val row = items[i] as DtrEntryDto
        val date = row.date?.take(10) ?: "#"
        val times =
            listOfNotNull(row.timeIn1, row.timeOut1, row.timeIn2, row.timeOut2)
                .joinToString(" · ")
                .ifBlank { if (row.isAbsent) "Absent" else "—" }
        ListItem(
            headlineContent = { Text(date) },
            supportingContent = { Text(times) },
        )
    }
}

/**
 * Turns a key function on items into the index-based form lazy list keys use, by looking up the
 * item at the index and passing it on.
 */
private class DtrEntryKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}

/**
 * The same adaptation for content types: index to item, then the given function.
 */
private class DtrEntryContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}

/**
 * Builds the click action for a payslip row. The file name comes from the period label, e.g.
 * Payslip_2024-03, and the download runs only when the opener calls the lambda.
 */
private fun payslipOpener(
    openPdf: (String, suspend () -> ResponseBody) -> Unit,
    label: String,
    p: PayslipDto,
): () -> Unit = { openPdf("Payslip_$label") { fetchPayslipPdf(p) } }

/**
 * Downloads by payrollEntryId through the shared ApiClient.api instance.
 */
internal suspend fun fetchPayslipPdf(p: PayslipDto): ResponseBody = ApiClient.api.downloadPayslip(p.payrollEntryId)

// One payslip: its period, net and gross pay; a tap opens the PDF.
@Composable
private fun PayslipRow(p: PayslipDto, openPdf: (String, suspend () -> ResponseBody) -> Unit) {
    // The period label is year-month when both are known, otherwise the cutoff range.
    val label = if (p.year != null && p.month != null) {
        "${p.year}-${p.month.toString().padStart(2, '0')}"
    } else {
        "${p.cutoffStart ?: ""}–${p.cutoffEnd ?: ""}"
    }
    // Missing pay figures show as dashes. A row for month 3 of 2024 is headed "Payslip 2024-03"; a
    // row without year or month is headed with its two cutoff dates joined by an en dash, and with
    // no cutoffs either it reads just "Payslip –".
    ListItem(
        headlineContent = { Text("Payslip $label") },
        supportingContent = { Text("Net ${p.netPay ?: "—"} · Gross ${p.grossPay ?: "—"}") },
        modifier = Modifier.clickable(onClick = payslipOpener(openPdf, label, p)),
    )
}

/**
 * Wraps the banner as an item-scoped function so it is called from inside a lazy item.
 */
@Composable
private fun LazyItemScope.PayslipNoteItem(note: String) {
    OfflineBanner(note)
}

@Composable
private fun LazyItemScope.PayslipLine(text: String) {
    Text(text, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun PayslipsBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * Certificate screen with two instant downloads, a formal request form and the request history.
 * Its state lives in holders passed to top-level functions, which write back through them;
 * submitCertRequest gets the type, purpose, status, busy flag, history and banner holders.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun CertificateEssScreen(
    onBack: () -> Unit,
    openPdf: (kind: String, request: suspend () -> ResponseBody) -> Unit,
) {
    // Starts at 1, which is the "Employment" option in the formal request list below.
    val typeState = remember { mutableIntStateOf(1) }
    val purposeState = remember { mutableStateOf("") }
    var purpose by purposeState
    val statusState = remember { mutableStateOf<String?>(null) }
    val status by statusState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val historyState = remember { mutableStateOf<List<CertificateRequestDto>>(emptyList()) }
    val history by historyState
    val offlineNoteState = remember { mutableStateOf<String?>(null) }
    val offlineNote by offlineNoteState
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp

    LaunchedEffect(Unit) {
        try {
            // Loads the request history and the offline note shown above it.
            reloadHistory(app, historyState, offlineNoteState)
        } catch (e: Exception) {
            // The history keeps its previous content when loading fails.
        }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Certificate") },
            navigationIcon = { CertificateBackButton(onBack) },
        )
    }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OfflineBanner(offlineNote)
            Text("Instant PDF", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The service record needs no input; it is fetched only when the opener runs the
                // lambda.
                OutlinedButton(
                    onClick = { openPdf("ServiceRecord") { downloadServiceRecord() } },
                    modifier = Modifier.weight(1f),
                ) { Text("Service record") }
                // downloadCoe reads the purpose state when the fetch runs, so it uses whatever the
                // purpose field holds at that moment.
                OutlinedButton(
                    onClick = { openPdf("COE") { downloadCoe(purposeState) } },
                    modifier = Modifier.weight(1f),
                ) { Text("COE (purpose below)") }
            }
            Text("Formal request", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The numeric codes of certTypes are what submitCertRequest sends as the type.
                CertTypeButtons(typeState)
            }
            // The same purpose field feeds both the COE download and the formal request, and a
            // submitted or queued request clears it.
            OutlinedTextField(purpose, { purpose = it }, label = { Text("Purpose") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // submitCertRequest clears busy after either outcome, which re-enables the
                        // button. While busy is true the button is disabled, which blocks double
                        // submission.
                        submitCertRequest(app, typeState, purposeState, statusState, historyState, offlineNoteState, busyState)
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { SubmitButtonLabel(busyState) }
            // The heading and the rows are left out entirely while the history is empty.
            if (history.isNotEmpty()) {
                Text("Request history", style = MaterialTheme.typography.labelLarge)
                // Null fields are dropped before joining. A row with status "Pending" and no
                // dateRequested shows just "Pending". A row with no certificateType falls back to "Request"
                // plus its id.
                history.forEach { row ->
                    ListItem(
                        headlineContent = { Text(row.certificateType ?: "Request ${row.id}") },
                        supportingContent = { Text(listOfNotNull(row.status, row.dateRequested).joinToString(" | ")) },
                    )
                }
            }
        }
    }
}

// Small state readers and writers for the certificate screen and
// a suspend function that reloads the certificate request history.

internal fun readSelectedCategory(state: MutableIntState): Int {
    // Returns the current value; a read during composition subscribes the caller to later changes.
    return state.intValue
}

internal fun readSelectedTypeName(state: MutableState<String>): String {
    return state.value
}

private fun readPurpose(state: MutableState<String>): String {
    return state.value
}

internal fun readLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes the flag, so composables reading it recompose.
 */
internal fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCertificateHistory(state: MutableState<List<CertificateRequestDto>>): List<CertificateRequestDto> {
    return state.value
}

private fun readHistoryBanner(state: MutableState<String>): String {
    return state.value
}

// Loads the certificate requests from the offline repository and stores the
// list and the offline banner text in the given states.
internal suspend fun reloadHistory(
    app: HrisApp,
    certificateHistory: MutableState<List<CertificateRequestDto>>,
    historyBanner: MutableState<String?>
) {
    // The banner is overwritten on every call with whatever the result carries, null included, so
    // one read can clear an earlier banner.
    val result = app.offline.certificateRequests()
    setCertificateHistory(certificateHistory, result.data)
    setHistoryBanner(historyBanner, result.offlineBanner)
}

/** One certificate choice: the code sent to the server and its label. */
internal data class CertOpt(val value: Int, val label: String)

/**
 * The order here is the order of the buttons; value 1 is the type the screen starts with.
 */
private val certTypes = listOf(
    CertOpt(1, "Employment"),
    CertOpt(2, "Service Record"),
    CertOpt(3, "Leave Credits"),
    CertOpt(4, "Compensation"),
    CertOpt(5, "No Admin Case"),
    CertOpt(6, "No Pending Obligation"),
)

/**
 * Pairs of nature code and label; the grievance screen starts at code 1 and sends the chosen code.
 */
private val grievanceNatures = listOf(
    1 to "Work conditions",
    2 to "Interpersonal relations",
    3 to "Physical work environment",
    4 to "Supervisor actions",
    5 to "Other",
)


/**
 * Files a certificate request from the form state and reports one of three outcomes. The purpose
 * is cleared after a submit or a queue and kept after a plain failure, so the user can retry. The
 * history reloads only after a real submit. Any exception, one from the reload included, ends in
 * the failure text, and busy is cleared in finally.
 */
internal suspend fun submitCertRequest(
    app: HrisApp,
    certType: MutableIntState,
    purpose: MutableState<String>,
    status: MutableState<String?>,
    history: MutableState<List<CertificateRequestDto>>,
    offlineNote: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val body = CertificateRequestBody(
            certificateType = certType.intValue,
            purpose = purpose.value.ifBlank { null },
        )
        // The pair is (submitted, queued); when both are false the status is "Failed."
        val (submitted, queued) = app.offline.certRequestOrQueue(body)
        status.value = when {
            submitted -> "Request submitted."
            queued -> "Saved offline — will sync when online."
            else -> "Failed."
        }
        if (submitted || queued) purpose.value = ""
        if (submitted) reloadHistory(app, history, offlineNote)
    } catch (e: Exception) {
        status.value = "Failed: ${e.userMessage()}"
    } finally {
        busy.value = false
    }
}

// The selected type is shown as a filled button, the others as outlined buttons that select it.
@Composable
internal fun FlowRowScope.CertTypeButtons(certType: MutableIntState) {
    // The filled button's click does nothing, since that type is already chosen. With type 3
    // chosen, Leave Credits is filled and the other five are outlined.
    certTypes.forEach { opt ->
        if (certType.intValue == opt.value) {
            Button(onClick = { }) {
                CertOptFilledLabel(opt)
            }
        } else {
            OutlinedButton(onClick = { certType.intValue = opt.value }) {
                CertOptOutlinedLabel(opt)
            }
        }
    }
}

/**
 * Both label functions draw the same text; they differ only in the kind of button they sit in.
 */
@Composable
internal fun RowScope.CertOptFilledLabel(opt: CertOpt) {
    Text(opt.label)
}

@Composable
internal fun RowScope.CertOptOutlinedLabel(opt: CertOpt) {
    Text(opt.label)
}

@Composable
internal fun CertificateBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }
}

// A blank purpose is sent as no purpose at all.
internal suspend fun downloadCoe(purpose: MutableState<String>): ResponseBody =
    ApiClient.api.downloadCoe(purpose.value.ifBlank { null })

internal suspend fun downloadServiceRecord(): ResponseBody = ApiClient.api.downloadServiceRecord()

/**
 * The label follows the same busy flag that disables the button, so "Submitting…" shows only on a
 * disabled button.
 */
@Composable
internal fun RowScope.SubmitButtonLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "Submitting…" else "Submit request")
}

/**
 * Overtime screen: a filing form that uses either a chosen authority chip or a typed authority id,
 * and the employee's overtime history. Loading and the reload after filing use an ApiService built
 * from the app's local preferences, while the filing itself goes through the offline repository.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun OvertimeEssScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as HrisApp
    // Built from the app's local preferences rather than taken from ApiClient.api; this instance
    // serves the first load and the reload after filing.
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()

    val authorities = remember { mutableStateOf<List<OvertimeAuthorityDto>>(emptyList()) }
    val entries = remember { mutableStateOf<List<OvertimeEntryDto>>(emptyList()) }
    // Zero means no chip chosen, which makes resolvedAuthorityId fall back to the typed id.
    val pickedAuthorityId = remember { mutableIntStateOf(0) }
    val authorityIdText = remember { mutableStateOf("") }
    val date = remember { mutableStateOf(LocalDate.now().toString()) }
    // The default times give a two-hour window from 17:00 to 19:00.
    val timeFrom = remember { mutableStateOf("17:00") }
    val timeTo = remember { mutableStateOf("19:00") }
    // A blank or unparsable rate is sent as null.
    val rate = remember { mutableStateOf("") }
    val status = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        try {
            reload(api, authorities, entries, pickedAuthorityId)
        } catch (e: Exception) {
            status.value = "Load failed: ${userMessage(e)}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Overtime") }, navigationIcon = { TextButton(onClick = onBack) { Text("Back") } })
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("File overtime", style = MaterialTheme.typography.titleSmall)
            // With no authorities the typed id is the only way to enable Submit; the chips replace
            // that field once any authority is loaded.
            if (authorities.value.isEmpty()) {
                Text(
                    "No approved authorities for your department today.",
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = authorityIdText.value,
                    onValueChange = { authorityIdText.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Authority ID (numeric)") },
                    singleLine = true,
                )
            } else {
                Text("Authority", style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip shows the authority number, or "#" and the id when it is missing,
                    // e.g. "#12".
                    authorities.value.forEach { a ->
                        FilterChip(
                            selected = pickedAuthorityId.intValue == a.id,
                            onClick = { pickedAuthorityId.intValue = a.id },
                            label = { Text(a.authorityNo ?: "#${a.id}") },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = date.value,
                onValueChange = { date.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Date (YYYY-MM-DD)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = timeFrom.value,
                onValueChange = { timeFrom.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Time from (HH:MM)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = timeTo.value,
                onValueChange = { timeTo.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Time to (HH:MM)") },
                singleLine = true,
            )
            OutlinedTextField(
                value = rate.value,
                onValueChange = { rate.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("OT rate (blank = server default)") },
                singleLine = true,
            )
            // The enabled check only tests that the fields are present, not their format. "25:99"
            // or "2024-13-40" still enable Submit, and parsing is left to the server.
            Button(
                onClick = {
                    busy.value = true
                    scope.launch {
                        // The coroutine clears busy itself, in fileOvertime's finally.
                        fileOvertime(
                            app, pickedAuthorityId, authorityIdText, date, timeFrom, timeTo,
                            rate, status, api, authorities, entries, busy,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value &&
                    resolvedAuthorityId(pickedAuthorityId, authorityIdText) != null &&
                    date.value.isNotBlank() &&
                    timeFrom.value.isNotBlank() &&
                    timeTo.value.isNotBlank(),
            ) {
                if (busy.value) {
                    CircularProgressIndicator(Modifier.height(18.dp), strokeWidth = 2.dp)
                } else {
                    OvertimeSubmitLabel(busy)
                }
            }
            status.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

            Text("History", modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
            // Hours are rounded half up to two places, so 1.5 becomes 1.50; a missing total shows
            // "?".
            entries.value.forEach { o ->
                ListItem(
                    headlineContent = {
                        val h = o.totalHours?.toBigDecimal()?.setScale(2, RoundingMode.HALF_UP)?.toPlainString() ?: "?"
                        Text("${o.date ?: "—"} · $h hrs · ${o.status ?: ""}")
                    },
                    supportingContent = { Text("${o.timeFrom ?: ""} – ${o.timeTo ?: ""}") },
                )
            }
            if (entries.value.isEmpty()) {
                Text("No overtime entries yet.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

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
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Loads authorities first and entries second, so a failure on the second call leaves the
 * authorities already written. It then chooses the first authority only when none is chosen, so a
 * chip the user picked stays picked across later reloads.
 */
private suspend fun reload(
  service: ApiService,
  authorityState: MutableState<List<OvertimeAuthorityDto>>,
  entryState: MutableState<List<OvertimeEntryDto>>,
  selectedIdState: MutableIntState,
) {
  val authorities = service.overtimeAuthorities()
  setOvertimeAuthorities(authorityState, authorities.items)

  val entries = service.myOvertime()
  setOvertimeEntries(entryState, entries.items)

  // Preselect the first authority when none has been chosen yet.
  if (selectedAuthorityId(selectedIdState) == 0 && authorityList(authorityState).isNotEmpty()) {
    setOvertimeAuthorityId(selectedIdState, authorityList(authorityState).first().id)
  }
}

// Uses the selected authority, or else the id typed in by hand.
private fun resolvedAuthorityId(
  selectedIdState: MutableIntState,
  manualIdState: MutableState<String>,
): Int? = if (selectedAuthorityId(selectedIdState) > 0) {
  // A chosen chip always wins over typed text.
  selectedAuthorityId(selectedIdState)
} else {
  // The text is trimmed before parsing, so " 42 " gives 42, while "42a" or a blank gives null,
  // which keeps Submit disabled.
  manualIdText(manualIdState).trim().toIntOrNull()
}

/**
 * Builds an overtime request from the form, files or queues it, then reloads the lists. A null
 * authority id skips everything but clearing busy. The rate is cleared and the lists reload
 * whatever the outcome flags say, and any exception replaces the status with the failure text.
 */
internal suspend fun fileOvertime(
    app: HrisApp,
    authorityId: MutableIntState,
    authorityIdText: MutableState<String>,
    date: MutableState<String>,
    timeFrom: MutableState<String>,
    timeTo: MutableState<String>,
    rate: MutableState<String>,
    status: MutableState<String?>,
    api: ApiService,
    authorities: MutableState<List<OvertimeAuthorityDto>>,
    entries: MutableState<List<OvertimeEntryDto>>,
    busy: MutableState<Boolean>,
) {
    try {
        val id = resolvedAuthorityId(authorityId, authorityIdText)
        if (id != null) {
            // Every text field is trimmed before sending; the rate is parsed as a double, so
            // "1.25" gives 1.25 and "abc" gives null.
            val req = FileOvertimeRequest(
                id,
                date.value.trim(),
                timeFrom.value.trim(),
                timeTo.value.trim(),
                rate.value.trim().toDoubleOrNull(),
            )
            // First flag: filed online; second flag: queued for later sync.
            val (ok, queued) = app.offline.fileOvertimeOrQueue(req)
            // Both false gives "File failed.", yet the rate is still cleared and the lists still
            // reload below.
            status.value = when {
                ok -> "Overtime filed."
                queued -> "Offline — overtime queued for sync."
                else -> "File failed."
            }
            rate.value = ""
            reload(api, authorities, entries, authorityId)
        }
    } catch (e: Exception) {
        status.value = "File failed: ${e.userMessage()}"
    } finally {
        busy.value = false
    }
}

@Composable
private fun RowScope.OvertimeSubmitLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "Submitting…" else "Submit")
}

/**
 * Travel screen with two views in one composable: a filing form with history, and a detail view
 * for one order where itineraries and an expense report are added. The detail view shows only when
 * the selected id and its loaded detail are both set, and clearing both goes back. One busy flag
 * and one status line serve every action in both views.
 */
@Composable
private fun TravelEssScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<TravelOrderDto>>(emptyList()) }
    // Set together with detail by a history tap and cleared together by the detail's back button.
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var detail by remember { mutableStateOf<TravelDetailDto?>(null) }
    var purpose by remember { mutableStateOf("") }
    var destination by remember { mutableStateOf("") }
    // Both order dates default to tomorrow in ISO yyyy-MM-dd form.
    var dateFrom by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var dateTo by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    // Local travel is ticked by default.
    var isLocal by remember { mutableStateOf(true) }
    var estimatedExpense by remember { mutableStateOf("") }
    // The itinerary date defaults to today, while the order dates default to tomorrow.
    var itinDate by remember { mutableStateOf(LocalDate.now().toString()) }
    var itinPlace by remember { mutableStateOf("") }
    var itinActivity by remember { mutableStateOf("") }
    var itinTransport by remember { mutableStateOf("") }
    var itinExpense by remember { mutableStateOf("") }
    var expenseTotal by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Refreshes the travel order history, newest first
    suspend fun reloadList() {
        // The sort keys are strings, so yyyy-MM-dd prefixes order chronologically. Rows with
        // no date get "", which sorts last in descending order.
        items = api.myTravel().items.sortedByDescending { it.dateFrom ?: "" }
    }

    LaunchedEffect(Unit) {
        try {
            reloadList()
        } catch (e: Exception) {
            status = "Load failed: ${e.userMessage()}"
        }
    }

    // Copied into locals so the non-null smart cast holds inside the lambdas below; delegated vars
    // cannot be smart-cast.
    val sel = selectedId
    val det = detail
    if (sel != null && det != null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Travel order #$sel") },
                    navigationIcon = { TextButton(onClick = { detail = null; selectedId = null }) { Text("<") } }
                )
            }
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(12.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A missing status, purpose or destination drops out of the joined line.
                Text(listOfNotNull(det.status, det.purpose, det.destination).joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
                // Each timestamp keeps its first ten characters, the date part of an ISO string.
                Text("${det.dateFrom?.take(10) ?: ""} → ${det.dateTo?.take(10) ?: ""}", style = MaterialTheme.typography.bodySmall)
                Text("Itineraries", style = MaterialTheme.typography.titleSmall)
                // Each line joins date and place, then activity, transport and the expense with a
                // peso sign and two decimals in the default locale, e.g. 1250.5 becomes ₱1250.50
                // where the decimal mark is a dot.
                det.itineraries.forEach { itinerary ->
                    ListItem(
                        headlineContent = { Text(listOfNotNull(itinerary.date?.take(10), itinerary.place).joinToString(" · ")) },
                        supportingContent = { Text(listOfNotNull(itinerary.activity, itinerary.transportMode, itinerary.expenseAmount?.let { "₱%.2f".format(it) }).joinToString(" · ")) },
                    )
                }
                Text("Add itinerary", style = MaterialTheme.typography.titleSmall)
                OutlinedTextField(value = itinDate, onValueChange = { itinDate = it }, label = { Text("Date") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = itinPlace, onValueChange = { itinPlace = it }, label = { Text("Place") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = itinActivity, onValueChange = { itinActivity = it }, label = { Text("Activity") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = itinTransport, onValueChange = { itinTransport = it }, label = { Text("Transport") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = itinExpense, onValueChange = { itinExpense = it }, label = { Text("Expense (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Button(
                    onClick = {
                        busy = true
                        scope.launch {
                            // The add and the detail refetch share one runCatching, and the
                            // refetched detail replaces the shown one, so the list reflects the
                            // server's copy.
                            runCatching {
                                api.addTravelItinerary(
                                    sel,
                                    TravelItineraryRequest(
                                        date = itinDate,
                                        place = itinPlace,
                                        activity = itinActivity,
                                        transportMode = itinTransport,
                                        expenseAmount = itinExpense.toDoubleOrNull()
                                    )
                                )
                                api.travelDetail(sel)
                            }.onSuccess {
                                detail = it
                                // Only activity and expense are cleared, so date, place and
                                // transport stay filled for the next entry of the same trip.
                                itinActivity = ""
                                itinExpense = ""
                                status = "Itinerary added."
                            }.onFailure { status = it.userMessage() }
                            // Sits after the runCatching chain rather than inside it, so busy is
                            // cleared after either outcome.
                            busy = false
                        }
                    },
                    enabled = !busy && itinDate.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Add itinerary") }

                Text("Expense report", style = MaterialTheme.typography.titleSmall)
                val existing = det.expenseReport
                // Once the detail carries an expense report, its summary replaces the form, so the
                // form is not offered again.
                if (existing != null) {
                    Text(
                        listOfNotNull(
                            existing.status,
                            existing.totalAmount?.let { "Total ₱%.2f".format(it) },
                            existing.submittedDate?.take(10)
                        ).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    OutlinedTextField(
                        value = expenseTotal,
                        onValueChange = { expenseTotal = it },
                        label = { Text("Total amount") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = {
                            busy = true
                            scope.launch {
                                runCatching {
                                    api.submitTravelExpenseReport(
                                        sel,
                                        TravelExpenseReportRequest(totalAmount = expenseTotal.toDouble())
                                    )
                                    api.travelDetail(sel)
                                }.onSuccess {
                                    detail = it
                                    status = "Expense report submitted."
                                }.onFailure { status = it.userMessage() }
                                busy = false
                            }
                        },
                        enabled = !busy && expenseTotal.toDoubleOrNull() != null,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Submit expense report") }
                }
                status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
        // Returning early keeps the list view from being composed under the detail view.
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Apply for Travel") },
                navigationIcon = { TextButton(onClick = onBack) { Text("<") } }
            )
        }
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("File travel", style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(value = purpose, onValueChange = { purpose = it }, label = { Text("Purpose") }, minLines = 2, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = destination, onValueChange = { destination = it }, label = { Text("Destination") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = dateFrom, onValueChange = { dateFrom = it }, label = { Text("From (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = dateTo, onValueChange = { dateTo = it }, label = { Text("To (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = isLocal, onCheckedChange = { isLocal = it })
                Text("Local travel")
            }
            OutlinedTextField(
                value = estimatedExpense,
                onValueChange = { estimatedExpense = it },
                label = { Text("Estimated expense (optional)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // Filing and the list refetch share one runCatching; on success the new
                        // list is sorted newest first, like the first load.
                        runCatching {
                            api.fileTravel(
                                FileTravelRequest(
                                    purpose = purpose,
                                    destination = destination,
                                    dateFrom = dateFrom,
                                    dateTo = dateTo,
                                    isLocal = isLocal,
                                    estimatedExpense = estimatedExpense.toDoubleOrNull()
                                )
                            )
                            api.myTravel().items
                        }.onSuccess {
                            items = it.sortedByDescending { row -> row.dateFrom ?: "" }
                            // Only purpose and destination are cleared; the dates, the local flag
                            // and the estimated expense keep their values.
                            purpose = ""
                            destination = ""
                            status = "Travel order submitted."
                        }.onFailure { status = it.userMessage() }
                        busy = false
                    }
                },
                enabled = !busy && purpose.isNotBlank() && dateFrom.isNotBlank() && dateTo.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("File travel") }
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Text("History (tap for detail)", Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall)
            items.forEach { row ->
                ListItem(
                    headlineContent = { Text("#${row.id} · ${row.purpose} — ${row.status}") },
                    supportingContent = { Text(listOfNotNull(row.destination, row.dateFrom?.take(10), row.dateTo?.take(10)).joinToString(" · ")) },
                    modifier = Modifier.clickable {
                        // Fetches the detail first and switches views only on success; a failure
                        // leaves the list in place and shows the error.
                        scope.launch {
                            runCatching { api.travelDetail(row.id) }
                                .onSuccess { d -> detail = d; selectedId = row.id }
                                .onFailure { status = it.userMessage() }
                        }
                    }
                )
            }
            if (items.isEmpty()) Text("No travel orders yet.", style = MaterialTheme.typography.bodySmall)
        }
    }
}

private fun travelOrders(state: MutableState<List<TravelOrderDto>>): List<TravelOrderDto> = state.value

private fun selectedTravelId(state: MutableState<Int?>): Int? = state.value

private fun travelDetail(state: MutableState<TravelDetailDto?>): TravelDetailDto? = state.value

/**
 * Each numbered reader returns the state's current string.
 */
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
    // Unlike the screen's own reload, this keeps the server's order without sorting.
    setTravelOrders(state, service.myTravel().items)
}

// Fetches one travel order's detail, then records its id as the selected one.
internal suspend fun reloadTravelDetail(service: ApiService, state: MutableState<TravelDetailDto?>, idState: MutableState<Int?>, id: Int) {
    // The detail is written before the id; a failed fetch throws before either write, so the old
    // selection stays.
    setTravelDetail(state, service.travelDetail(id)); setSelectedTravelId(idState, id)
}

// The grievance screen: keeps its form and history state, reloads the list when
// first shown, and submits new grievances.
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun GrievanceEssScreen(onBack: () -> Unit) {
    // Uses an ApiService built from local preferences; the list holder is kept as an object for
    // reloadGrievances and also read through a delegated var.
    val context = LocalContext.current
    val app = context.applicationContext as HrisApp
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()
    val itemsState = remember { mutableStateOf<List<GrievanceDto>>(emptyList()) }
    var items by itemsState
    // Starts at code 1, the first entry of grievanceNatures.
    var nature by remember { mutableIntStateOf(1) }
    var description by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        try {
            reloadGrievances(api, itemsState)
        } catch (e: Exception) {
            status = "Load failed: ${e.userMessage()}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("") }, navigationIcon = { GrievanceEssBackButton(onBack) })
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("File grievance", style = MaterialTheme.typography.titleSmall)
            Text("Nature", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips only read the current code; the lambda writes the chosen one back.
                NatureChips(nature) { nature = it }
            }
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description") },
                minLines = 3,
            )
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        // nature and description are read at click time and passed as plain
                        // values, so edits during the request do not change what is sent; the
                        // three lambdas write results back into this screen's state.
                        submitGrievance(api, nature, description, { status = it }, { items = it }, { busy = it })
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && description.isNotBlank(),
            ) {
                GrievanceEssButtonLabel(if (busy) "Submitting…" else "Submit")
            }
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }

            Text("History", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            for (g in items) {
                ListItem(
                    headlineContent = { GrievanceTitle(g) },
                    supportingContent = { GrievanceSubtitle(g) },
                )
            }
            if (items.isEmpty()) {
                Text("No grievances yet.", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

private fun grievanceListValue(state: MutableState<List<GrievanceDto>>): List<GrievanceDto> = state.value

internal fun intStateValue(state: MutableIntState): Int = state.intValue

internal fun stringStateValue(state: MutableState<String>): String = state.value

private fun stringStateValueOther(state: MutableState<String>): String = state.value

internal fun booleanStateValue(state: MutableState<Boolean>): Boolean = state.value

internal fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Fetches the employee's grievances and stores them in the given state.
internal suspend fun reloadGrievances(service: ApiService, grievances: MutableState<List<GrievanceDto>>) {
    // Replaces the whole list with the server's items.
    setGrievances(grievances, service.myGrievances().items)
}

// One chip per grievance nature code; the chosen one is shown selected.
@Composable
private fun FlowRowScope.NatureChips(selected: Int, onSelect: (Int) -> Unit) {
    // Each chip compares its code with the selected one, so exactly one is marked when the code is
    // among the five; a code outside 1 to 5 marks none.
    grievanceNatures.forEach { (code, label) ->
        FilterChip(
            selected = selected == code,
            onClick = { onSelect(code) },
            label = { Text(label) },
        )
    }
}

// Files one grievance, then reloads the list; busy is cleared after either outcome.
private suspend fun submitGrievance(
    service: ApiService,
    nature: Int,
    description: String,
    setStatus: (String?) -> Unit,
    setItems: (List<GrievanceDto>) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    try {
        // Sent trimmed; the screen's check uses isNotBlank, which already rejects whitespace-only
        // text.
        service.fileGrievance(FileGrievanceRequest(nature, description.trim()))
        setStatus("Grievance filed.")
        // The list is fetched again after filing rather than having the new grievance added
        // locally.
        setItems(service.myGrievances().items)
    } catch (e: Exception) {
        setStatus("Filing failed: ${e.userMessage()}")
    } finally {
        setBusy(false)
    }
}

@Composable
private fun GrievanceTitle(g: GrievanceDto) {
    // A missing case number or nature drops out; with both missing the headline is empty.
    Text(listOfNotNull(g.caseNo, g.nature).joinToString(" · "))
}

@Composable
private fun GrievanceSubtitle(g: GrievanceDto) {
    // Status, filing date cut to its first ten characters, and description, joined with dots.
    Text(listOfNotNull(g.status, g.dateFiled?.take(10), g.description).joinToString(" · "))
}

/*
 * Renders a back-arrow icon button that calls the caller-supplied onBack on each tap and does
 * nothing else.
 */
@Composable
private fun GrievanceEssBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and screen readers announce
        // "Back".
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/*
 * Shows a plain text label, and the RowScope receiver confines calls to Row content such as a
 * Button's.
 */
@Composable
private fun RowScope.GrievanceEssButtonLabel(label: String) {
    Text(label)
}

// ── Documents ─────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DocumentsEssScreen(
    onBack: () -> Unit,
    openMedia: (String, suspend () -> ResponseBody, String?, String?) -> Unit,
) {
    // One document is open at a time; filesByDoc caches file lists per document id, and
    // loadingFiles holds the id whose files are loading, or null.
    val docs = remember { mutableStateOf<List<EmployeeDocumentDto>>(emptyList()) }
    val expandedId = remember { mutableStateOf<Int?>(null) }
    val filesByDoc = remember { mutableStateOf<Map<Int, List<DocumentFileDto>>>(emptyMap()) }
    val loadingFiles = remember { mutableStateOf<Int?>(null) }
    val status = remember { mutableStateOf<String?>(null) }
    // uploading shows the upload form, while uploadInProgress is the busy flag of its submit
    // button.
    val uploading = remember { mutableStateOf(false) }
    val uploadTitle = remember { mutableStateOf("") }
    val uploadDescription = remember { mutableStateOf("") }
    val categories = remember { mutableStateOf<List<DocumentCategoryDto>>(emptyList()) }
    // Zero means no category, and the upload then leaves the category part out.
    val selectedCategoryId = remember { mutableIntStateOf(0) }
    // Files picked in the system picker wait here until submitted or cancelled.
    val pendingUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val uploadInProgress = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The title and the file name fall back to file_<id>, e.g. file_42. The download is passed as
    // a lambda and only runs when openMedia calls it.
    fun openFile(docId: Int, file: DocumentFileDto) {
        openMedia(
            file.fileName ?: "file_${file.id}",
            { ApiClient.api.downloadDocumentFile(docId, file.id) },
            file.fileName ?: "file_${file.id}",
            file.contentType,
        )
    }

    // GetMultipleContents allows several picks; an empty result, such as a dismissed picker, keeps
    // the earlier picks.
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) pendingUris.setPickedUris(uris)
    }

    LaunchedEffect(Unit) {
        // A failed first load shows its message, which also hides the "(no HR records yet)" line.
        try { docs.reloadDocs() } catch (e: Exception) { status.setStatus("Load failed: ${e.userMessage()}") }
    }
    // Categories are fetched when the upload form is opened.
    LaunchedEffect(uploading.flagOf()) {
        // Closing the form also changes the key, and this return keeps that run from fetching.
        if (!uploading.flagOf()) return@LaunchedEffect
        try {
            val list = ApiClient.api.documentCategories().items
            categories.setCategories(list)
            // The first category is chosen only when none is, so an earlier choice survives
            // reopening the form.
            if (selectedCategoryId.categoryIdOf() == 0 && list.isNotEmpty()) {
                selectedCategoryId.setCategoryId(list.first().id)
            }
        } catch (e: Exception) {
            status.setStatus("Could not load categories: ${e.userMessage()}")
        }
    }

    androidx.compose.material3.Scaffold(
        topBar = {
            androidx.compose.material3.TopAppBar(
                title = { Text("Personnel documents") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad).padding(8.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(4.dp),
        ) {
            status.statusOf()?.let { item { Text(it) } }
            item {
                UploadSectionItem(
                    uploading, pickLauncher, uploadTitle, uploadDescription, categories, selectedCategoryId,
                    pendingUris, scope, context, uploadInProgress, status, docs,
                )(this)
            }
            if (docs.docsOf().isEmpty() && status.statusOf() == null) item { Text("(no HR records yet)") }
            // Keyed by document id, so ids must be unique within the list.
            items(docs.docsOf(), key = { it.id }) { d ->
                val isOpen = expandedId.value == d.id
                Column {
                    ListItem(
                        headlineContent = { Text(d.title ?: d.documentType ?: "Document #${d.id}") },
                        supportingContent = {
                            Text(listOfNotNull(d.documentType, d.status, d.validFrom?.take(10)).joinToString(" · "))
                        },
                        modifier = Modifier.clickable {
                            // Tapping an open row closes it, and tapping another row moves the
                            // expansion there, since only one id is stored; files are loaded only
                            // when a row opens.
                            expandedId.value = if (expandedId.value == d.id) null else d.id
                            // loadFiles returns early for a cached id, so reopening a document
                            // does not fetch its files again.
                            if (expandedId.value == d.id) scope.launch { LoadDocumentFiles(d, filesByDoc, loadingFiles, status)() }
                        },
                    )
                    if (isOpen) {
                        // Loading takes priority over the cached list; a missing or empty entry
                        // shows the no-files text, which is also what shows after a failed load.
                        when {
                            loadingFiles.value == d.id ->
                                Text("Loading files…", Modifier.padding(start = 16.dp))
                            filesByDoc.value[d.id].isNullOrEmpty() ->
                                Text("No files attached to this document.", Modifier.padding(start = 16.dp))
                            else -> Column {
                                filesByDoc.value[d.id].orEmpty().forEach { file ->
                                    ListItem(
                                        headlineContent = { Text(file.fileName ?: "file_${file.id}") },
                                        supportingContent = { Text("${file.contentType ?: "—"} · ${file.fileSize?.let { "$it bytes" } ?: "—"}") },
                                        trailingContent = {
                                            TextButton(onClick = { openFile(d.id, file) }) { Text("View File") }
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * These receiver-style wrappers forward to the plain setters and reads, so the screen code reads
 * as calls on its own states.
 */
private fun MutableState<List<Uri>>.setPickedUris(uris: List<Uri>) = setDocumentUris(this, uris)

private suspend fun MutableState<List<EmployeeDocumentDto>>.reloadDocs() =
    setDocuments(this, ApiClient.api.myDocuments().items)

private fun MutableState<String?>.setStatus(text: String?) {
    value = text
}

private fun MutableState<String?>.statusOf(): String? = value

private fun MutableState<Boolean>.flagOf(): Boolean = value

private fun MutableState<List<DocumentCategoryDto>>.setCategories(list: List<DocumentCategoryDto>) =
    setDocumentCategories(this, list)

private fun MutableIntState.categoryIdOf(): Int = intValue

private fun MutableIntState.setCategoryId(id: Int) = setDocumentCategoryId(this, id)

private fun MutableState<List<EmployeeDocumentDto>>.docsOf(): List<EmployeeDocumentDto> = value

// Fetches a document's files once and caches them by document id.
private suspend fun loadFiles(
    filesByDoc: MutableState<Map<Int, List<DocumentFileDto>>>,
    loadingFiles: MutableState<Int?>,
    status: MutableState<String?>,
    docId: Int,
) {
    // Any cached entry, even an empty list, skips the fetch; a failed fetch stores nothing, so the
    // next opening tries again.
    if (filesByDoc.value.containsKey(docId)) return
    // The "Loading files…" text shows only under this id while the request runs.
    loadingFiles.value = docId
    try {
        // Map plus pair builds a new map with the entry added, so the state write is a new value
        // and readers recompose.
        setDocumentFiles(filesByDoc, filesByDoc.value + (docId to ApiClient.api.documentFiles(docId).items))
    } catch (e: Exception) {
        status.value = "Could not load files: ${e.userMessage()}"
    } finally {
        loadingFiles.value = null
    }
}

/**
 * Draws either the button that opens the upload form or the form itself, depending on uploading.
 * It holds every state the form reads or writes and passes them to uploadDocuments on submit.
 */
private class UploadSectionItem(
    private val uploading: MutableState<Boolean>,
    private val pickFiles: ManagedActivityResultLauncher<String, List<Uri>>,
    private val uploadTitle: MutableState<String>,
    private val uploadDescription: MutableState<String>,
    private val categories: MutableState<List<DocumentCategoryDto>>,
    private val categoryId: MutableIntState,
    private val pickedUris: MutableState<List<Uri>>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val uploadBusy: MutableState<Boolean>,
    private val status: MutableState<String?>,
    private val docs: MutableState<List<EmployeeDocumentDto>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            if (!uploading.value) {
                Button(
                    onClick = { uploading.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                ) {
                    Text("Upload document")
                }
            } else {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("New upload", style = MaterialTheme.typography.titleSmall)
                    OutlinedTextField(
                        value = uploadTitle.value,
                        onValueChange = { uploadTitle.value = it },
                        label = { Text("Title *") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = uploadDescription.value,
                        onValueChange = { uploadDescription.value = it },
                        label = { Text("Description *") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                    // Chips appear only after the form's effect has fetched categories; with none,
                    // the chosen id stays as it was.
                    if (categories.value.isNotEmpty()) {
                        Text("Category", style = MaterialTheme.typography.labelLarge)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CategoryChips(categories.value, categoryId)
                        }
                    }
                    OutlinedButton(onClick = { pickFiles.launch("*/*") }) {
                        PickedFilesLabel(pickedUris.value)
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Submit needs a non-blank title and at least one picked file; the
                        // description is not part of this check.
                        Button(
                            onClick = {
                                uploadBusy.value = true
                                scope.launch {
                                    uploadDocuments(
                                        pickedUris = pickedUris,
                                        context = context,
                                        categoryId = categoryId,
                                        uploadDescription = uploadDescription,
                                        uploadTitle = uploadTitle,
                                        status = status,
                                        uploading = uploading,
                                        docs = docs,
                                        uploadBusy = uploadBusy,
                                        reloadDocs = { it.reloadDocs() },
                                    )
                                }
                            },
                            enabled = !uploadBusy.value &&
                                uploadTitle.value.isNotBlank() &&
                                pickedUris.value.isNotEmpty(),
                        ) {
                            DocumentSubmitLabel(uploadBusy.value)
                        }
                        // Cancel hides the form and drops the picked files but keeps the typed
                        // title and description.
                        OutlinedButton(
                            onClick = {
                                uploading.value = false
                                pickedUris.value = emptyList()
                            },
                            enabled = !uploadBusy.value,
                        ) {
                            Text("Cancel")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Sends the picked files with title, description and category as one multipart upload. Each uri
 * becomes a part named "files"; the description part is left out when blank and the category part
 * when the id is not positive. On success it resets and closes the form and reloads the list
 * through the given function; on failure the form stays as it was, with an error status.
 */
private suspend fun uploadDocuments(
    pickedUris: MutableState<List<Uri>>,
    context: Context,
    categoryId: MutableIntState,
    uploadDescription: MutableState<String>,
    uploadTitle: MutableState<String>,
    status: MutableState<String?>,
    uploading: MutableState<Boolean>,
    docs: MutableState<List<EmployeeDocumentDto>>,
    uploadBusy: MutableState<Boolean>,
    reloadDocs: suspend (MutableState<List<EmployeeDocumentDto>>) -> Unit,
) {
    try {
        val parts =
            pickedUris.value.map { uri ->
                MultipartHelper.filePart(context, uri, "files")
            }
        // A category id of 5 becomes the text part "5"; zero or less gives null.
        val category = categoryId.intValue.takeIf { it > 0 }?.let { MultipartHelper.textPart(it.toString()) }
        val descriptionPart = uploadDescription.value.trim().takeIf { it.isNotBlank() }?.let { MultipartHelper.textPart(it) }
        // The title is trimmed and always sent; the enable check has already kept it non-blank.
        ApiClient.api.uploadDocument(MultipartHelper.textPart(uploadTitle.value.trim()), descriptionPart, category, parts)
        status.value = "Document uploaded."
        uploading.value = false
        uploadTitle.value = ""
        uploadDescription.value = ""
        pickedUris.value = emptyList()
        reloadDocs(docs)
    } catch (e: Exception) {
        status.value = "Upload failed: ${e.userMessage()}"
    } finally {
        // The submit button is released whether the upload worked or not.
        uploadBusy.value = false
    }
}

/**
 * Binds a document and the file states, so the click handler can launch the load with one call.
 */
private class LoadDocumentFiles(
    private val doc: EmployeeDocumentDto,
    private val filesByDoc: MutableState<Map<Int, List<DocumentFileDto>>>,
    private val loadingFiles: MutableState<Int?>,
    private val status: MutableState<String?>,
) {
    suspend operator fun invoke() {
        loadFiles(filesByDoc, loadingFiles, status, doc.id)
    }
}

// One chip per document category; the chosen one is shown selected.
@Composable
private fun FlowRowScope.CategoryChips(categories: List<DocumentCategoryDto>, categoryId: MutableIntState) {
    // A chip shows the category name, or "#" and the id when the name is missing.
    categories.forEach { c ->
        FilterChip(
            selected = categoryId.intValue == c.id,
            onClick = { categoryId.intValue = c.id },
            label = { Text(c.name ?: "#${c.id}") },
        )
    }
}

/**
 * Shows the number of picked files, e.g. "3 file(s) chosen", or "Choose files" when none.
 */
@Composable
private fun RowScope.PickedFilesLabel(uris: List<Uri>) {
    Text(if (uris.isEmpty()) "Choose files" else "${uris.size} file(s) chosen")
}

@Composable
private fun RowScope.DocumentSubmitLabel(uploadBusy: Boolean) {
    Text(if (uploadBusy) "…" else "Submit")
}

// Personal Data Sheet screen: lists the employee's PDS records and shows an editable
// detail view (family names) for the selected one.
@Composable
private fun PdsEssScreen(onBack: () -> Unit) {
    var items by remember { mutableStateOf<List<PdsListItemDto>>(emptyList()) }
    var detail by remember { mutableStateOf<PdsDetailDto?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        try {
            items = ApiClient.api.pdsList().items
        } catch (e: Exception) {
            status = "Load failed: ${e.userMessage()}"
        }
    }

    // Clears the status and fetches the detail; the screen switches to the editor only when the
    // fetch sets detail.
    fun openDetail(item: PdsListItemDto) {
        status = null
        scope.launch {
            runCatching {
                detail = ApiClient.api.pdsDetail(item.id)
            }.onFailure { status = it.userMessage() }
        }
    }

    val cur = detail
    if (cur != null) {
        // The three fields are keyed on the record id, so opening another record starts from its
        // stored names (empty when missing), while saving the same record keeps the typed text.
        var spouse by remember(cur.id) { mutableStateOf(cur.spouse ?: "") }
        var father by remember(cur.id) { mutableStateOf(cur.father ?: "") }
        var mother by remember(cur.id) { mutableStateOf(cur.mother ?: "") }
        // Not keyed, so one saving flag is shared by records opened in turn.
        var saving by remember { mutableStateOf(false) }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("PDS → v${cur.version ?: "—"}") },
                    navigationIcon = {
                        IconButton(onClick = { detail = null }) {
                            Icon(TablerIcons.ArrowLeft, contentDescription = "Back")
                        }
                    },
                )
            },
        ) { padding ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Submitted: ${cur.submittedDate?.take(10) ?: "—"}", style = MaterialTheme.typography.bodyMedium)
                OutlinedTextField(spouse, { spouse = it }, Modifier.fillMaxWidth(), label = { Text("Spouse") }, singleLine = true)
                OutlinedTextField(father, { father = it }, Modifier.fillMaxWidth(), label = { Text("Father") }, singleLine = true)
                OutlinedTextField(mother, { mother = it }, Modifier.fillMaxWidth(), label = { Text("Mother") }, singleLine = true)
                cur.motherMaidenName?.let {
                    Text("Mother maiden name: $it", style = MaterialTheme.typography.bodySmall)
                }
                Button(
                    onClick = {
                        saving = true
                        scope.launch {
                            runCatching {
                                // All three names are sent as typed, empty strings included.
                                val res = ApiClient.api.updatePds(
                                    cur.id,
                                    ph.melvilin.hris.employee.data.api.PdsLiteUpdateRequest(
                                        spouse = spouse,
                                        father = father,
                                        mother = mother,
                                    ),
                                )
                                // The reply replaces only the three names in the local copy; the
                                // other detail fields stay as loaded.
                                detail = cur.copy(
                                    spouse = res.spouse,
                                    father = res.father,
                                    mother = res.mother,
                                )
                                status = "Saved"
                            }.onFailure { status = it.userMessage() }
                            saving = false
                        }
                    },
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (saving) "Saving…" else "Save family names") }
                status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Missing counts show as 0.
                Text("Education entries: ${cur.educationCount ?: 0}")
                Text("Work experience: ${cur.workExperienceCount ?: 0}")
                Text("Trainings: ${cur.trainingCount ?: 0}")
                Text("Eligibility: ${cur.eligibilityCount ?: 0}")
            }
        }
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Personal Data Sheet") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(TablerIcons.ArrowLeft, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            // The list shows the same status the editor uses, so a save message or error is still
            // there after going back.
            status?.let { item { Text(it, Modifier.padding(8.dp)) } }
            if (items.isEmpty() && status == null) {
                item { Text("No PDS records on file.", Modifier.padding(8.dp)) }
            }
            items(items, key = { it.id }) { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("PDS #${item.id}", style = MaterialTheme.typography.titleSmall)
                        // The subtitle is "v" and the version, e.g. v3, followed by the submitted
                        // date cut to ten characters when present.
                        Text(
                            "v${item.version ?: "—"}${item.submittedDate?.let { " · ${it.take(10)}" } ?: ""}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    IconButton(onClick = { openDetail(item) }) {
                        Icon(TablerIcons.Pencil, contentDescription = "Open PDS")
                    }
                }
            }
        }
    }
}

// The performance screen, which loads performance items and shows status or errors,
// plus small state accessors and setters for the other ESS screens.

@Composable
private fun PerformanceEssScreen(onBack: () -> Unit) {
    // Holds the id of the item being submitted, or null when none is.
    val items = remember { mutableStateOf<List<PerformanceItemDto>>(emptyList()) }
    val status = remember { mutableStateOf<String?>(null) }
    val busyId = remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()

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
            if (performanceItemsValue(items).isEmpty() && performanceStatusValue(status) == null) {
                item { PerformanceEmptyState() }
            }
            // Each row gets the current list, the scope, the states and reloadPerformance to
            // refresh the list after a submit.
            items(performanceItemsValue(items).size, key = { performanceItemsValue(items)[it].id }) { idx ->
                PerformanceItemContent(performanceItemsValue(items), scope, busyId, status, items, ::reloadPerformance)(this, idx)
            }
        }
    }
}

@Composable
private fun PerformanceTitle() {
    Text("Performance (IPCR)")
}

@Composable
private fun PerformanceNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

@Composable
private fun PerformanceStatusMessage(message: String) {
    Text(message, Modifier.padding(8.dp), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun PerformanceEmptyState() {
    Text("No IPCR records yet.", Modifier.padding(8.dp))
}

private fun performanceItemsValue(state: MutableState<List<PerformanceItemDto>>): List<PerformanceItemDto> = state.value
private fun performanceStatusValue(state: MutableState<String?>): String? = state.value
internal fun performanceBusyIdValue(state: MutableState<Int?>): Int? = state.value
/**
 * Replaces the list with the server's performance items.
 */
internal suspend fun reloadPerformance(items: MutableState<List<PerformanceItemDto>>) {
    setPerformanceItems(items, ApiClient.api.performanceList().items)
}

internal fun setEssHubValue(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Each setter below writes one value into its state holder; reloadLeaveScreen writes through the
 * balance and application setters.
 */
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

/**
 * Draws one performance item for a lazy list index: a period heading, a joined status line and,
 * for drafts only, a submit button. All submit buttons are disabled while any submission runs, and
 * only the item being sent shows "Submitting…". After a submit the list reloads through the given
 * function, and the message goes to the shared status.
 */
class PerformanceItemContent(
    private val items: List<PerformanceItemDto>,
    private val coroutineScope: CoroutineScope,
    private val busyIdState: MutableState<Int?>,
    private val statusState: MutableState<String?>,
    private val itemsState: MutableState<List<PerformanceItemDto>>,
    // Reloads the performance list into the given state.
    private val reload: suspend (MutableState<List<PerformanceItemDto>>) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val dto = items[index]
        val periodYear = dto.periodYear
        val periodSemester = dto.periodSemester
        // Year 2023 with semester 2 gives "2023 Sem 2"; with both missing the period is blank and
        // the heading falls back to "Period #" plus the id.
        val period =
            listOfNotNull(
                if (periodYear != null) {
                    periodYear.toString()
                } else {
                    null
                },
                if (periodSemester != null) "Sem $periodSemester" else null
            ).joinToString(" ")
        // The match ignores case, so "DRAFT" also gets the button; a null status does not.
        val isDraft =
            dto.status.equals("Draft", ignoreCase = true)
        Column(
            modifier =
                Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            content = {
                Text(
                    text =
                        if (period.isBlank()) {
                            "Period #${dto.id}"
                        } else {
                            period
                        },
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    text =
                        listOfNotNull(
                            dto.type,
                            dto.status,
                            dto.finalRating?.let { "Rating $it" },
                            dto.adjectival
                        ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall
                )
                if (isDraft) {
                    // Keyed on the item and the scope; the lambda writes busyId before launching,
                    // so every button disables at once.
                    val onClick: () -> Unit = remember(dto, coroutineScope) {
                        {
                            busyIdState.value = dto.id
                            coroutineScope.launch {
                                try {
                                    ApiClient.api.submitPerformance(dto.id)
                                    statusState.value = "IPCR submitted."
                                    reload(itemsState)
                                } catch (e: Exception) {
                                    statusState.value = "Submit failed: " + e.userMessage()
                                } finally {
                                    // finally releases the buttons after success, failure or
                                    // cancellation of the coroutine.
                                    busyIdState.value = null
                                }
                            }
                        }
                    }
                    // Enabled only while no item is being sent, so two submissions cannot run at
                    // the same time from this list.
                    Button(
                        onClick = onClick,
                        modifier = Modifier.padding(top = 8.dp),
                        enabled = (busyIdState.value == null),
                        content = {
                            Text(
                                if (busyIdState.value == dto.id) {
                                    "Submitting…"
                                } else {
                                    "Submit IPCR"
                                }
                            )
                        }
                    )
                }
            }
        )
    }
}

// Setters for the Compose state holders used by the ESS screens.
private fun setPayslipsText103(s: MutableState<String>, v: String) {
    // Nothing is copied, converted or checked, so
    // any string, including an empty one, is stored as given.
    // Assigning value is a snapshot state write, so composables that read this state are scheduled
    // to recompose.
    s.value = v
}

/**
 * One-line setters grouped by screen; each assigns its state directly.
 */
fun setCertificateInt108(s: MutableIntState, v: Int) { s.intValue = v }
fun setCertificateText111(s: MutableState<String>, v: String) { s.value = v }
fun setCertificateText114(s: MutableState<String>, v: String) { s.value = v }
/**
 * reloadHistory stores the request list and the banner through these two.
 */
private fun setCertificateHistory(s: MutableState<List<CertificateRequestDto>>, v: List<CertificateRequestDto>) { s.value = v }
private fun setHistoryBanner(s: MutableState<String?>, v: String?) { s.value = v }
/**
 * The overtime reload writes through these, and setOvertimeAuthorityId chooses its default
 * authority.
 */
private fun setOvertimeAuthorities(s: MutableState<List<OvertimeAuthorityDto>>, v: List<OvertimeAuthorityDto>) { s.value = v }
private fun setOvertimeEntries(s: MutableState<List<OvertimeEntryDto>>, v: List<OvertimeEntryDto>) { s.value = v }
fun setOvertimeAuthorityId(s: MutableIntState, v: Int) { s.intValue = v }
private fun setOvertimeText137(s: MutableState<String>, v: String) { s.value = v }
private fun setOvertimeText140(s: MutableState<String>, v: String) { s.value = v }
private fun setOvertimeText143(s: MutableState<String>, v: String) { s.value = v }
private fun setOvertimeText146(s: MutableState<String>, v: String) { s.value = v }
fun setOvertimeText149(s: MutableState<String>, v: String) { s.value = v }
fun setOvertimeText152(s: MutableState<String>, v: String) { s.value = v }
/**
 * reloadTravelList writes through setTravelOrders, and reloadTravelDetail through the detail and
 * id setters below.
 */
private fun setTravelOrders(s: MutableState<List<TravelOrderDto>>, v: List<TravelOrderDto>) { s.value = v }
fun setSelectedTravelId(s: MutableState<Int?>, v: Int?) { s.value = v }
fun setTravelDetail(s: MutableState<TravelDetailDto?>, v: TravelDetailDto?) { s.value = v }
fun setTravelText170(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText173(s: MutableState<String>, v: String) { s.value = v }
private fun setTravelText176(s: MutableState<String>, v: String) { s.value = v }
private fun setTravelText179(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText185(s: MutableState<String>, v: String) { s.value = v }
private fun setTravelText188(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText191(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText194(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText197(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText200(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText203(s: MutableState<String>, v: String) { s.value = v }
fun setTravelText206(s: MutableState<String>, v: String) { s.value = v }
/**
 * reloadGrievances writes the list through this setter.
 */
private fun setGrievances(s: MutableState<List<GrievanceDto>>, v: List<GrievanceDto>) { s.value = v }
fun setGrievanceInt218(s: MutableIntState, v: Int) { s.intValue = v }
fun setGrievanceText221(s: MutableState<String>, v: String) { s.value = v }
fun setGrievanceText224(s: MutableState<String>, v: String) { s.value = v }
/**
 * reloadDocs and loadFiles write through setDocuments and setDocumentFiles.
 */
private fun setDocuments(s: MutableState<List<EmployeeDocumentDto>>, v: List<EmployeeDocumentDto>) { s.value = v }
fun setDocumentsInt236(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setDocumentFiles(s: MutableState<Map<Int, List<DocumentFileDto>>>, v: Map<Int, List<DocumentFileDto>>) { s.value = v }
private fun setDocumentsInt242(s: MutableState<Int?>, v: Int?) { s.value = v }
fun setDocumentsText245(s: MutableState<String>, v: String) { s.value = v }
fun setDocumentsText251(s: MutableState<String>, v: String) { s.value = v }
fun setDocumentsText254(s: MutableState<String>, v: String) { s.value = v }
/**
 * The documents screen's receiver-style wrappers forward to this setter and to the category id and
 * uri setters.
 */
private fun setDocumentCategories(s: MutableState<List<DocumentCategoryDto>>, v: List<DocumentCategoryDto>) { s.value = v }
fun setDocumentCategoryId(s: MutableIntState, v: Int) { s.intValue = v }
fun setDocumentUris(s: MutableState<List<Uri>>, v: List<Uri>) { s.value = v }
private fun setPdsList274(s: MutableState<List<PdsListItemDto>>, v: List<PdsListItemDto>) { s.value = v }
fun setPdsDetail277(s: MutableState<PdsDetailDto?>, v: PdsDetailDto?) { s.value = v }
fun setPdsText280(s: MutableState<String>, v: String) { s.value = v }
private fun setPdsText284(s: MutableState<String>, v: String) { s.value = v }
private fun setPdsText287(s: MutableState<String>, v: String) { s.value = v }
private fun setPdsText290(s: MutableState<String>, v: String) { s.value = v }
/**
 * reloadPerformance writes through setPerformanceItems, and the performance screen reports its
 * load error through setPerformanceStatus.
 */
private fun setPerformanceItems(s: MutableState<List<PerformanceItemDto>>, v: List<PerformanceItemDto>) { s.value = v }
fun setPerformanceStatus(s: MutableState<String?>, v: String?) { s.value = v }
fun setPerformanceInt304(s: MutableState<Int?>, v: Int?) { s.value = v }
