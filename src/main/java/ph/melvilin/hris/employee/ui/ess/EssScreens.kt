package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import okhttp3.ResponseBody

/**
 * initialSection is read only on first composition, because the remember below has no key; later
 * changes to the argument do not move the screen.
 */
@Composable
fun EssHubScreen(onBack: () -> Unit, onOpenPdf: () -> Unit, initialSection: String? = null) {
    val ctx = LocalContext.current
    // This scope is cancelled when the hub leaves composition.
    val scope = rememberCoroutineScope()
    fun openPdf(title: String, fetch: suspend () -> ResponseBody) {
        EssPdfViewerHolder.launch(scope = scope, context = ctx, title = title, fetch = fetch,
            onReady = onOpenPdf)
    }
    // Media shares also report readiness through onOpenPdf, so the same destination shows both
    // PDFs and shared media.
    fun openMedia(title: String, fetch: suspend () -> ResponseBody, filename: String?, mediaType: String?) {
        EssMediaShareHolder.launch(scope = scope, context = ctx,
            title = title, fetch = fetch, filename = filename, mediaType = mediaType,
            onReady = onOpenPdf)
    }
    // The chosen section replaces the hub; going back from it clears the section.
    var section by remember { mutableStateOf(initialSection) }
    // Any value without a branch here, including null or an unknown initialSection, shows the hub
    // list.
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
                    navigationIcon = { EssHubBackIcon(onBack) },
                )
            },
        ) { pad ->
            LazyColumn(Modifier.fillMaxSize().padding(pad).padding(8.dp)) {
                // Each key set here must match a branch of the when above, or the tap leaves the
                // hub showing.
                item { PdsHubItem { section = "pds" } }
                item { CareerAssessmentHubItem { section = "career" } }
                item { LeaveHubItem { section = "leave" } }
                item { AttendanceHubItem { section = "dtr" } }
                item { ScheduleHubItem { section = "schedule" } }
                item { OvertimeHubItem { section = "ot" } }
                item { TravelHubItem { section = "travel" } }
                item { MonetizationHubItem { section = "monetization" } }
                item { PayslipHubItem { section = "payslips" } }
                item { DocumentsHubItem { section = "docs" } }
                item { CertificatesHubItem { section = "certs" } }
                item { IpcrHubItem { section = "ipcr" } }
                item { GrievanceHubItem { section = "grievance" } }
            }
        }
    }
}
