/*
 * Shows an employee's career records and a leave monetization form, loading everything through
 * ApiClient.api and turning any thrown error into on-screen status text via userMessage.
 * CareerHubScreen keeps a remembered section key and swaps its whole content between a menu and
 * one sub-screen. Most sections reuse CareerListScreen, giving it a suspend loader that maps
 * response items to (key, text) pairs built by the format helpers. IDPs have their own list and
 * detail screen. MonetizationEssScreen holds the form state, calls reload on first composition and
 * after each successful filing, and posts a FileLeaveMonetizationRequest.
 */
package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.CareerAdminCaseDto
import ph.melvilin.hris.employee.data.api.CareerAwardDto
import ph.melvilin.hris.employee.data.api.CareerIdpCompetencyDto
import ph.melvilin.hris.employee.data.api.CareerIdpDetailDto
import ph.melvilin.hris.employee.data.api.CareerIdpSummaryDto
import ph.melvilin.hris.employee.data.api.CareerLoyaltyDto
import ph.melvilin.hris.employee.data.api.CareerSeparationDto
import ph.melvilin.hris.employee.data.api.CareerStepIncrementDto
import ph.melvilin.hris.employee.data.api.FileLeaveMonetizationRequest
import ph.melvilin.hris.employee.data.api.LeaveBalanceDto
import ph.melvilin.hris.employee.data.api.LeaveMonetizationDto
import ph.melvilin.hris.employee.data.api.userMessage

/**
 * A null section shows the menu, and any key the when does not list also falls through to it. Each
 * sub-screen's back action sets section to null, so that sub-screen leaves composition, its
 * remembered state is dropped, and its data is fetched again on the next visit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CareerHubScreen(onBack: () -> Unit) {
    // The strings compared here must match the keys in the menu list below, so a new section needs
    // both a menu entry and a branch.
    var section by remember { mutableStateOf<String?>(null) }
    when (section) {
        "awards" -> CareerListScreen(
            title = "Awards",
            onBack = { section = null },
            load = {
                ApiClient.api.careerAwards().items.map { a ->
                    a.id.toString() to formatAward(a)
                }
            },
        )
        "separations" -> CareerListScreen(
            title = "Separations",
            onBack = { section = null },
            load = {
                ApiClient.api.careerSeparations().items.mapIndexed { i, s ->
                    i.toString() to formatSeparation(s)
                }
            },
        )
        "idp" -> CareerIdpHubScreen(onBack = { section = null })
        "step" -> CareerListScreen(
            title = "Step increments",
            onBack = { section = null },
            load = {
                ApiClient.api.careerStepIncrements().items.mapIndexed { i, s ->
                    i.toString() to formatStep(s)
                }
            },
        )
        "admin" -> CareerListScreen(
            title = "Admin cases",
            onBack = { section = null },
            load = {
                ApiClient.api.careerAdminCases().items.map { c ->
                    val id = c.caseNo ?: c.hashCode().toString()
                    // The first element of each pair is both the LazyColumn key and the headline
                    // text in CareerListScreen, so it must be unique within the list. Awards and
                    // loyalty use their id, separations and step increments use their zero-based
                    // position, and admin cases use caseNo or, when it is null, the object's
                    // hashCode.
                    id to formatAdminCase(c)
                }
            },
        )
        "loyalty" -> CareerListScreen(
            title = "Loyalty awards",
            onBack = { section = null },
            load = {
                ApiClient.api.careerLoyalty().items.map { l ->
                    l.id.toString() to formatLoyalty(l)
                }
            },
        )
        else -> Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Career") },
                    navigationIcon = {
                        Text("Back", modifier = Modifier.clickable { onBack() })
                    },
                )
            },
        ) { padding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(8.dp),
            ) {
                // Each entry pairs a section key with a (title, subtitle) pair, which the forEach
                // destructures as (key, pair).
                listOf(
                    "awards" to ("Awards" to "Nomination and conferment history"),
                    "loyalty" to ("Loyalty" to "Long-service loyalty incentives"),
                    "step" to ("Step increments" to "Salary step movement"),
                    "idp" to ("IDP" to "Individual development plans"),
                    "separations" to ("Separations" to "Separation records on file"),
                    "admin" to ("Admin cases" to "Administrative cases as respondent"),
                ).forEach { (key, pair) ->
                    item {
                        // Tapping sets section, and the next recomposition of the hub renders the
                        // matching sub-screen in place of this menu.
                        ListItem(
                            headlineContent = { Text(pair.first) },
                            supportingContent = { Text(pair.second) },
                            modifier = Modifier.clickable { section = key },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A generic read-only list: load is called once, and its pairs are shown with the first value as
 * headline and the second as supporting text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CareerListScreen(
    title: String,
    onBack: () -> Unit,
    load: suspend () -> List<Pair<String, String>>,
) {
    var rows by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var status by remember { mutableStateOf<String?>(null) }
    // LaunchedEffect(Unit) runs once each time this screen enters composition, not on
    // recomposition, so a different load lambda passed later is not called.
    LaunchedEffect(Unit) {
        try { rows = load() } catch (e: Exception) { status = "Load failed: ${e.userMessage()}" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { Text("Back", modifier = Modifier.clickable { onBack() }) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(8.dp),
        ) {
            // A load error is shown above the rows, and rows stay empty in that case.
            status?.let { item { Text(it) } }
            // The placeholder appears whenever rows is empty and no status text is set.
            if (rows.isEmpty() && status == null) {
                item { Text("No records") }
            }
            // The key comes from the first pair value, so a duplicate key within one list breaks
            // the LazyColumn.
            items(rows, key = { it.first }) { row ->
                ListItem(
                    headlineContent = { Text(row.first) },
                    supportingContent = { Text(row.second) },
                )
            }
        }
    }
}

/**
 * Has two modes in one composable: when detail is non-null it shows that plan's competencies,
 * otherwise the plan list. Both modes share the remembered items and status.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CareerIdpHubScreen(onBack: () -> Unit) {
    var items by remember { mutableStateOf<List<CareerIdpSummaryDto>>(emptyList()) }
    var detail by remember { mutableStateOf<CareerIdpDetailDto?>(null) }
    var status by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The list is fetched only once. Going back from a detail sets detail to null and shows the
    // list already held in items, with no new request.
    LaunchedEffect(Unit) {
        try { items = ApiClient.api.careerIdpList().items } catch (e: Exception) {
            status = "Load failed: ${e.userMessage()}"
        }
    }
    val d = detail
    if (d != null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("IDP ${d.year ?: ""}") },
                    navigationIcon = { Text("Back", modifier = Modifier.clickable { detail = null }) },
                )
            },
        ) { padding ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
                // Missing year or status is dropped before joining, so a plan with neither shows
                // an empty line.
                item { Text(listOfNotNull(d.year?.toString(), d.status).joinToString(" · ")) }
                // Competencies without an id fall back to their hashCode as the item key.
                items(d.competencies, key = { it.id ?: it.hashCode() }) { c: CareerIdpCompetencyDto ->
                    ListItem(
                        headlineContent = { Text(c.competencyGap ?: "Competency") },
                        supportingContent = {
                            Text(listOfNotNull(c.developmentIntervention, c.timeline, c.status, c.remarks).joinToString(" · "))
                        },
                    )
                }
            }
        }
        // Returning here skips the list Scaffold below, so only one mode is composed per pass.
        return
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Individual development plans") },
                navigationIcon = { Text("Back", modifier = Modifier.clickable { onBack() }) },
            )
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            status?.let { item { Text(it) } }
            // Plans are keyed by id, which is passed to careerIdpDetail when a row is tapped.
            items(items, key = { it.id }) { idp ->
                ListItem(
                    headlineContent = {
                        Text(listOfNotNull("IDP ${idp.year ?: ""}", idp.status, idp.competencyCount?.let { "$it competencies" }).joinToString(" · "))
                    },
                    modifier = Modifier.clickable {
                        // Each tap starts a fetch in the composition-bound scope. Success switches
                        // to detail mode, and failure writes status, which shows at the top of the
                        // list.
                        scope.launch {
                            try {
                                detail = ApiClient.api.careerIdpDetail(idp.id)
                            } catch (e: Exception) {
                                status = "Load failed: ${e.userMessage()}"
                            }
                        }
                    },
                )
            }
        }
    }
}

/**
 * Each helper builds one supporting line the same way: listOfNotNull drops absent fields and the
 * rest are joined with " · ". For example, a null year with awardType "Service" and status
 * "Approved" gives "Service · Approved". take(10) keeps the first ten characters of a date string,
 * which is the yyyy-MM-dd part of an ISO-8601 date-time.
 */
private fun formatAward(a: CareerAwardDto): String = listOfNotNull(
    a.year?.toString(),
    a.awardType,
    a.status,
    a.confermentDate?.take(10),
).joinToString(" · ")

/**
 * Incentives get two decimals with a peso sign, so 1500.0 shows as "₱1500.00". String.format uses
 * the default locale, so the decimal separator can differ by device.
 */
private fun formatLoyalty(l: CareerLoyaltyDto): String = listOfNotNull(
    l.yearsOfService?.let { "$it yrs" },
    l.awardDate?.take(10),
    l.incentive?.let { "₱${"%.2f".format(it)}" },
    l.remarks,
).joinToString(" · ")

/**
 * The step part appears only when both ends are known. For example, salaryGrade 11, fromStep 2 and
 * toStep 3 give "SG 11 · Step 2 → 3".
 */
private fun formatStep(s: CareerStepIncrementDto): String = listOfNotNull(
    s.salaryGrade?.let { "SG $it" },
    if (s.fromStep != null && s.toStep != null) "Step ${s.fromStep} → ${s.toStep}" else null,
    s.effectiveDate?.take(10),
    s.status,
    s.basis,
).joinToString(" · ")

private fun formatSeparation(s: CareerSeparationDto): String = listOfNotNull(
    s.type,
    s.status,
    s.effectiveDate?.take(10),
    s.reason,
).joinToString(" · ")

private fun formatAdminCase(c: CareerAdminCaseDto): String = listOfNotNull(
    c.caseNo,
    c.status,
    c.dateFiled?.take(10),
    c.charge,
    c.nature,
).joinToString(" · ")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MonetizationEssScreen(onBack: () -> Unit) {
    var records by remember { mutableStateOf(emptyList<LeaveMonetizationDto>()) }
    var balances by remember { mutableStateOf(emptyList<LeaveBalanceDto>()) }
    // Zero means no leave type chosen. reload fills it from the first balance only while it is 0,
    // and Submit stays disabled until it is above 0.
    var leaveTypeId by remember { mutableIntStateOf(0) }
    var days by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var status by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        try {
            // reload gets setters and a getter lambda so a plain suspend function can update this
            // screen's state. The getter reads the current leaveTypeId at the moment of the check,
            // not a copy taken at launch.
            reload({ records = it }, { balances = it }, { leaveTypeId = it }, { leaveTypeId })
        } catch (e: Exception) { status = "Load failed: ${e.userMessage()}" }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Monetization") },
                navigationIcon = { Text("Back", modifier = Modifier.clickable { onBack() }) },
            )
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
            // The form itself sets no upper bound on days; the button's enabled condition checks
            // only that days is positive.
            Text("File request (max 10 days/year per CSC rule)", style = MaterialTheme.typography.titleSmall)
            // With balances loaded, the leave type is chosen by tapping a balance line, and the
            // line above shows the current id. With no balances, the id is typed into a field.
            if (balances.isNotEmpty()) {
                Text(
                    "Leave type ID: $leaveTypeId (from balances)",
                    style = MaterialTheme.typography.bodySmall,
                )
                balances.forEach { b ->
                    Text(
                        "${b.code ?: b.name}: balance ${b.balance}",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.clickable { leaveTypeId = b.leaveTypeId },
                    )
                }
            } else {
                // Text that does not parse becomes 0, and 0 is shown as an empty field. So typing
                // "a" clears the field and disables Submit.
                OutlinedTextField(
                    value = if (leaveTypeId == 0) "" else leaveTypeId.toString(),
                    onValueChange = { leaveTypeId = it.toIntOrNull() ?: 0 },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Leave type ID") },
                    singleLine = true,
                )
            }
            OutlinedTextField(
                value = days,
                onValueChange = { days = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Days") },
                singleLine = true,
            )
            OutlinedTextField(
                value = amount,
                onValueChange = { amount = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Amount") },
                singleLine = true,
            )
            // busy is set before launching, which disables the button for the whole request. It is
            // reset after the try/catch on both success and failure.
            Button(
                onClick = {
                    busy = true
                    scope.launch {
                        try {
                            ApiClient.api.fileLeaveMonetization(
                                FileLeaveMonetizationRequest(leaveTypeId, days.toDouble(), amount.toDoubleOrNull()),
                            )
                            status = "Monetization request filed."
                            // Refreshing after a successful filing updates both history and
                            // balances. A chosen leave type is nonzero, so reload keeps it.
                            reload({ records = it }, { balances = it }, { leaveTypeId = it }, { leaveTypeId })
                        } catch (e: Exception) {
                            status = "Submit failed: ${e.userMessage()}"
                        }
                        busy = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && leaveTypeId > 0 &&
                    (days.toDoubleOrNull() ?: 0.0) > 0.0,
            ) {
                Text(if (busy) "Submitting…" else "Submit")
            }
            status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            Text("History", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
            // History is drawn with forEach inside the scrolling Column rather than a lazy list,
            // so every record is composed.
            records.forEach { m ->
                ListItem(
                    headlineContent = {
                        Text(listOfNotNull(m.leaveType, m.daysMonetized?.let { "$it day(s)" }, m.amount?.let { "₱%.2f".format(it) }).joinToString(" · "))
                    },
                    supportingContent = { Text(m.status ?: "") },
                )
            }
        }
    }
}

// Loads history and balances; picks the first balance's leave type when none is chosen yet.
private suspend fun reload(
    setRecords: (List<LeaveMonetizationDto>) -> Unit,
    setBalances: (List<LeaveBalanceDto>) -> Unit,
    setLeaveTypeId: (Int) -> Unit,
    currentLeaveTypeId: () -> Int,
) {
    // History is stored before balances are requested. If the balances call throws, the new
    // history stays, and the exception goes to the caller's catch.
    setRecords(ApiClient.api.leaveMonetizations().items)
    val balances = ApiClient.api.leaveBalances().items
    setBalances(balances)
    // Filling only when the current id is 0 keeps the user's choice across reloads. With no
    // balances, the id stays 0.
    if (currentLeaveTypeId() == 0) {
        setLeaveTypeId(balances.firstOrNull()?.leaveTypeId ?: 0)
    }
}
