/*
 * Lets an employee list, create and edit statements of assets, liabilities and net worth through
 * ApiClient.api. SalnHubScreen is the entry point. It does not navigate to the create form or the
 * detail; it draws them in place of its list, based on state it holds, and reloads the summaries
 * when either one closes. The detail screen keeps the loaded statement and editable copies of its
 * header in Compose state. It passes that state to the suspend helpers at the bottom, which call
 * the API, write failures into status or error, and reload the statement. The statement's canEdit
 * flag controls whether the header can be edited and whether sections offer add forms and delete
 * buttons.
 */
package ph.melvilin.hris.employee.ui.saln

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.SalnAssetBody
import ph.melvilin.hris.employee.data.api.SalnAssetDto
import ph.melvilin.hris.employee.data.api.SalnBusinessBody
import ph.melvilin.hris.employee.data.api.SalnBusinessDto
import ph.melvilin.hris.employee.data.api.SalnCreateRequest
import ph.melvilin.hris.employee.data.api.SalnDetailDto
import ph.melvilin.hris.employee.data.api.SalnLiabilityBody
import ph.melvilin.hris.employee.data.api.SalnLiabilityDto
import ph.melvilin.hris.employee.data.api.SalnRelativeBody
import ph.melvilin.hris.employee.data.api.SalnRelativeDto
import ph.melvilin.hris.employee.data.api.SalnSummaryDto
import ph.melvilin.hris.employee.data.api.SalnUpdateRequest
import ph.melvilin.hris.employee.data.api.userMessage

// Statements of assets, liabilities and net worth: the list, the create form and one statement's
// detail with its header and four sections.

/** Amounts in pesos with two decimals and grouping; null shows a dash. */
private fun peso(amount: Double?): String = amount?.let { "₱%,.2f".format(it) } ?: "—"

/** The section keys of the detail, in the order of their selector buttons. */
private val SALN_SECTIONS = listOf("assets", "liabilities", "business", "relatives")

/**
 * Entry screen for the feature. The detail and the create form are drawn inside this composable
 * instead of the list, so the list's remembered state and its one-time load survive while they are
 * open. openId is checked before creating, so an open statement wins if both are set.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun SalnHubScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Holds the result of the last successful summary load; a failed reload leaves the previous
    // list in place.
    val items = remember { mutableStateOf<List<SalnSummaryDto>>(emptyList()) }
    val loaded = remember { mutableStateOf(false) }
    val creating = remember { mutableStateOf(false) }
    val openId = remember { mutableStateOf<Int?>(null) }
    // Shared with the create form, which writes the server's message here after a create. It is
    // cleared when a card is opened or New SALN is tapped.
    val status = remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once when the hub enters composition. It does not run again after
    // the detail or form closes; those paths reload through reloadSummariesSafely instead.
    LaunchedEffect(Unit) {
        try {
            reloadSummaries(items)
        } catch (e: Exception) {
            status.value = "Could not load: ${e.userMessage()}"
        }
        // Set after the attempt whether it succeeded or failed. After a failure the list area
        // stops spinning and shows the empty message under the error status.
        loaded.value = true
    }

    val filingId = openId.value
    if (filingId != null) {
        // The detail gets only the id and loads its own data. onBack clears openId first so the
        // list reappears at once, and the reload runs in the hub's scope, which outlives the
        // detail.
        SalnDetailScreen(
            filingId = filingId,
            onBack = {
                openId.value = null
                // The list's counts and status change with the detail's edits.
                scope.launch { reloadSummariesSafely(items) }
            },
        )
        return
    }
    if (creating.value) {
        // The form gets the hub's own states, so it can post a message, refresh the list and close
        // itself by setting creating to false.
        SalnCreateScreen(creating, items, status)
        return
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("SALN") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    TextButton(onClick = { status.value = ""; creating.value = true }) { Text("New SALN") }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The status line sits above the list content, so an error or a created message shows
            // together with the spinner, the empty text or the cards.
            if (status.value.isNotBlank()) {
                item { Text(status.value, style = MaterialTheme.typography.bodySmall) }
            }
            when {
                // Until the first load ends, only a spinner is shown. After that, an empty list
                // shows the empty text even if the load failed. Otherwise there is one card per
                // summary, keyed by id, and LazyColumn needs those keys to be unique.
                !loaded.value -> item { CircularProgressIndicator() }
                items.value.isEmpty() -> item { Text("No statements yet.") }
                else -> items(items.value, key = { it.id }) { s ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Clearing status first means a message from an earlier create or load
                            // does not show again when the user returns from the statement.
                            status.value = ""
                            openId.value = s.id
                        },
                    ) {
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            Text("SALN ${s.year}", style = MaterialTheme.typography.titleSmall)
                            // Null parts are dropped before joining. For example, status "Draft",
                            // asOfDate "X", no dateFiled and a joint filing give "Draft · as of X
                            // · joint filing".
                            Text(
                                listOfNotNull(
                                    s.status,
                                    s.asOfDate?.let { "as of $it" },
                                    s.dateFiled?.let { "filed $it" },
                                    "joint filing".takeIf { s.jointFiling },
                                ).joinToString(" · "),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Counts come straight from the summary. For example, 3 and 0 show as
                            // "3 asset(s) · 0 liability(ies)".
                            Text(
                                "${s.assetCount} asset(s) · ${s.liabilityCount} liability(ies)",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Create form drawn in place of the hub's list. On success it posts the server's message to the
 * hub's status, refreshes the hub's summaries and then closes. On failure it keeps every typed
 * value and shows the error above the button.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun SalnCreateScreen(
    creating: MutableState<Boolean>,
    items: MutableState<List<SalnSummaryDto>>,
    listStatus: MutableState<String>,
) {
    val scope = rememberCoroutineScope()
    // A statement covers the year that ended, as of its 31 December.
    val year = remember { mutableStateOf((LocalDate.now().year - 1).toString()) }
    // A blank date is sent as null. The 31 December default in the label is not filled in by this
    // code.
    val asOfDate = remember { mutableStateOf("") }
    val joint = remember { mutableStateOf(false) }
    val spouseName = remember { mutableStateOf("") }
    val spousePosition = remember { mutableStateOf("") }
    val spouseAgency = remember { mutableStateOf("") }
    val remarks = remember { mutableStateOf("") }
    // Holds the last create failure. It is cleared when Create is pressed again.
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New SALN") },
                navigationIcon = { DismissCreatingButton(creating) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Year is free text. The Create button stays enabled only while the trimmed text
            // parses as an Int: " 7 " passes and "7a" does not.
            SalnTextField(year, "Year")
            SalnTextField(asOfDate, "As of (yyyy-MM-dd; blank = 31 December)")
            SalnHeaderFields(joint, spouseName, spousePosition, spouseAgency, remarks)
            if (error.value.isNotBlank()) {
                Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // busy disables the button from the tap until the request ends, so one tap sends one
            // create.
            Button(
                onClick = {
                    busy.value = true
                    error.value = ""
                    scope.launch {
                        try {
                            // The Int conversion depends on the enabled check having seen a
                            // parsable year. Each optional text is trimmed and a blank one becomes
                            // null, so this form sends no empty strings.
                            val res = ApiClient.api.salnCreate(
                                SalnCreateRequest(
                                    year = year.value.trim().toInt(),
                                    asOfDate = asOfDate.value.trim().ifBlank { null },
                                    jointFiling = joint.value,
                                    spouseName = spouseName.value.trim().ifBlank { null },
                                    spousePosition = spousePosition.value.trim().ifBlank { null },
                                    spouseAgency = spouseAgency.value.trim().ifBlank { null },
                                    remarks = remarks.value.trim().ifBlank { null },
                                ),
                            )
                            // The response is read as a map. A missing or non-string "message"
                            // falls back to "Created".
                            listStatus.value = res["message"] as? String ?: "Created"
                            // The list reloads before the form closes: closing ends this scope.
                            reloadSummariesSafely(items)
                            creating.value = false
                        } catch (e: Exception) {
                            // On failure the form stays open with the error, and the hub's status
                            // is not touched.
                            error.value = e.userMessage()
                        } finally {
                            // Runs on success and on failure. On success the form may already have
                            // closed, which only resets a state no longer shown.
                            busy.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value && year.value.trim().toIntOrNull() != null,
            ) {
                Text("Create")
            }
        }
    }
}

/** Icon button that sets [creating] to false. */
@Composable
private fun DismissCreatingButton(creating: MutableState<Boolean>) {
    // Only clears the flag. Nothing is saved or reset here.
    IconButton(onClick = { creating.value = false }) {
        Icon(Icons.Default.Close, contentDescription = "Back")
    }
}

/**
 * Single-line, full-width field bound directly to state. Each keystroke stores the raw text;
 * callers trim or parse it only when sending.
 */
@Composable
private fun SalnTextField(state: MutableState<String>, label: String) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
    )
}

/** The header fields shared by the create form and an editable statement. */
@Composable
private fun SalnHeaderFields(
    joint: MutableState<Boolean>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    remarks: MutableState<String>,
) {
    // The checkbox does not hide or disable the spouse fields. They stay editable whether or not
    // joint filing is ticked.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = joint.value, onCheckedChange = { joint.value = it })
        Text("Joint filing")
    }
    SalnTextField(spouseName, "Spouse name")
    SalnTextField(spousePosition, "Spouse position")
    SalnTextField(spouseAgency, "Spouse agency")
    SalnTextField(remarks, "Remarks")
}

/**
 * Shows one statement by id. It loads the statement into detail and copies the header into the
 * edit states. Save, Submit and the four sections run suspend helpers in this screen's scope;
 * these write results into status or error and reload the whole statement. Each section keeps its
 * own input states, so switching sections drops any values typed but not added.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
private fun SalnDetailScreen(filingId: Int, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val detail = remember { mutableStateOf<SalnDetailDto?>(null) }
    val joint = remember { mutableStateOf(false) }
    val spouseName = remember { mutableStateOf("") }
    val spousePosition = remember { mutableStateOf("") }
    val spouseAgency = remember { mutableStateOf("") }
    // status holds load failures and the results of header save and submit.
    val remarks = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    // error holds add and delete failures and is shared by all four sections, so a message from
    // one section stays visible after switching to another.
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // The detail always opens on the first section, assets.
    val section = remember { mutableStateOf(SALN_SECTIONS.first()) }

    // Every section reloads the whole statement after an add or delete.
    val onChanged: () -> Unit = {
        scope.launch {
            salnDetailReload(filingId, detail, spouseName, spousePosition, spouseAgency, joint, remarks, status)
        }
    }

    // Runs again only if filingId changes. The remembered states are not reset by that key; the
    // reload overwrites them.
    LaunchedEffect(filingId) {
        salnDetailReload(filingId, detail, spouseName, spousePosition, spouseAgency, joint, remarks, status)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(detail.value?.let { "SALN ${it.year}" } ?: "SALN") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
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
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val d = detail.value
            // Until a load succeeds, nothing else is drawn: a failure message replaces the
            // spinner. This screen has no retry except leaving and reopening it.
            if (d == null) {
                if (status.value.isNotBlank()) Text(status.value) else CircularProgressIndicator()
                return@Column
            }
            // Null parts are dropped, so a statement with only status "Draft" and asOfDate "X"
            // shows "Draft · as of X".
            Text(
                listOfNotNull(d.status, d.asOfDate?.let { "as of $it" }, d.dateFiled?.let { "filed $it" })
                    .joinToString(" · "),
                style = MaterialTheme.typography.titleSmall,
            )
            // If canEdit is true, the header is editable with Save and Submit. If not, a read-only
            // summary is shown. The sections check the same flag for their add forms and delete
            // buttons.
            if (d.canEdit) {
                SalnHeaderFields(joint, spouseName, spousePosition, spouseAgency, remarks)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // busy is set before the launch and both helpers reset it in finally, so Save
                    // and Submit are both disabled for the whole request.
                    Button(
                        onClick = {
                            busy.value = true
                            scope.launch {
                                saveSalnDetail(filingId, joint, spouseName, spousePosition, spouseAgency, remarks, status, detail, busy)
                            }
                        },
                        enabled = !busy.value,
                    ) { Text("Save") }
                    OutlinedButton(
                        onClick = {
                            busy.value = true
                            scope.launch {
                                submitSalnDetail(filingId, status, detail, spouseName, spousePosition, spouseAgency, joint, remarks, busy)
                            }
                        },
                        enabled = !busy.value,
                    ) { Text("Submit") }
                }
            } else {
                // Read-only view of the stored values from detail, not of the edit states.
                Text("Joint filing: " + if (d.jointFiling) "yes" else "no")
                // Spouse details appear only when spouseName is present. With name "A" and agency
                // "C" but no position, this shows "Spouse: A · C".
                d.spouseName?.let { Text("Spouse: " + listOfNotNull(it, d.spousePosition, d.spouseAgency).joinToString(" · ")) }
                d.remarks?.let { Text("Remarks: $it") }
                Text("This statement has been submitted and can no longer be edited.", style = MaterialTheme.typography.bodySmall)
            }
            // Shown below the header in both the editable and read-only views, so a "Submitted"
            // message stays visible after the switch to read-only.
            if (status.value.isNotBlank()) Text(status.value, style = MaterialTheme.typography.bodySmall)
            if (error.value.isNotBlank()) {
                Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // The selected section has a filled button and the others have outlined ones. A click
            // only changes which section is drawn below.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (key in SALN_SECTIONS) {
                    if (section.value == key) {
                        Button(onClick = { section.value = key }) { SalnDetailKeyLabel(key) }
                    } else {
                        OutlinedButton(onClick = { section.value = key }) { SalnDetailKeyLabel(key) }
                    }
                }
            }
            // Any key other than the first three draws relatives. SALN_SECTIONS holds exactly
            // these four keys, so that branch is reached only for "relatives".
            when (section.value) {
                "assets" -> SalnAssetsSection(d, filingId, scope, onChanged, error)
                "liabilities" -> SalnLiabilitiesSection(d, filingId, scope, onChanged, error)
                "business" -> SalnBusinessSection(d, filingId, scope, onChanged, error)
                else -> SalnRelativesSection(d, filingId, scope, onChanged, error)
            }
        }
    }
}

/** Button label showing the key with its first character upper-cased, on a single line. */
@Composable
fun SalnDetailKeyLabel(key: String): Unit =
    Text(key.replaceFirstChar { it.uppercase() }, maxLines = 1)

/** One child row: its text and, while the statement can be edited, a delete button. */
@Composable
private fun SalnItemRow(title: String, subtitle: String, canEdit: Boolean, onDelete: () -> Unit) {
    // The text column takes all remaining width, which keeps the delete icon at the end of the row
    // however long the text is.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
        // With no delete button, a read-only statement shows its rows as plain text.
        if (canEdit) {
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete") }
        }
    }
}

/**
 * Lists the statement's assets and, while editable, an add form. The form's values are remembered
 * only while this section is shown, and they are sent through addSalnAsset.
 */
@Composable
private fun SalnAssetsSection(
    d: SalnDetailDto,
    filingId: Int,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    // Category is stored as a number: the buttons below label 1 as real property and 2 as personal
    // property. It starts at 1 and is not reset after an add.
    val category = remember { mutableStateOf(1) }
    val description = remember { mutableStateOf("") }
    val kind = remember { mutableStateOf("") }
    val exactLocation = remember { mutableStateOf("") }
    val assessedValue = remember { mutableStateOf("") }
    val currentFairMarketValue = remember { mutableStateOf("") }
    val acquisitionYear = remember { mutableStateOf("") }
    val acquisitionCost = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    // The empty text comes before the loop, so a statement with no assets shows only that line
    // and, if editable, the form.
    if (d.assets.isEmpty()) Text("No assets.")
    for (a in d.assets) {
        // The cost part is always present, even when the cost is null. An asset with only kind
        // "Lot" shows "Lot · cost —"; with cost 2500 it shows "Lot · cost ₱2,500.00".
        SalnItemRow(
            title = listOfNotNull(a.category, a.description).joinToString(" · "),
            subtitle = listOfNotNull(
                a.kind,
                a.exactLocation,
                a.acquisitionYear?.let { "acquired $it" },
                "cost ${peso(a.acquisitionCost)}",
                a.currentFairMarketValue?.let { "market value ${peso(it)}" },
            ).joinToString(" · "),
            canEdit = d.canEdit,
            onDelete = { scope.launch { deleteSalnAsset(filingId, a, onChanged, error) } },
        )
    }
    // Everything below is the add form, which is not drawn once the statement is read-only.
    if (!d.canEdit) return
    Text("Add an asset", style = MaterialTheme.typography.titleSmall)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both choices use outlined buttons; the chosen one is marked only by the bullet prefix on
        // its label.
        OutlinedButton(onClick = { category.value = 1 }) {
            Text(if (category.value == 1) "• Real property" else "Real property")
        }
        OutlinedButton(onClick = { category.value = 2 }) {
            Text(if (category.value == 2) "• Personal property" else "Personal property")
        }
    }
    SalnTextField(description, "Description")
    SalnTextField(kind, "Kind")
    SalnTextField(exactLocation, "Exact location")
    SalnTextField(assessedValue, "Assessed value")
    SalnTextField(currentFairMarketValue, "Current fair market value")
    SalnTextField(acquisitionYear, "Year acquired")
    SalnTextField(acquisitionCost, "Acquisition cost")
    // No field is checked here, so the button needs only busy to be false. Errors from the server
    // come back through error.
    Button(
        onClick = {
            busy.value = true
            error.value = ""
            scope.launch {
                addSalnAsset(
                    filingId, category.value, onChanged, description, kind, exactLocation, assessedValue,
                    currentFairMarketValue, acquisitionYear, acquisitionCost, error, busy,
                )
            }
        },
        enabled = !busy.value,
    ) { Text("Add asset") }
}

/**
 * Lists the statement's liabilities and, while editable, an add form. The add form enables its
 * button only when the balance parses as a number.
 */
@Composable
private fun SalnLiabilitiesSection(
    d: SalnDetailDto,
    filingId: Int,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    val nature = remember { mutableStateOf("") }
    val creditor = remember { mutableStateOf("") }
    val balance = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    // The empty text comes before the loop, so it shows alone when there are no rows.
    if (d.liabilities.isEmpty()) Text("No liabilities.")
    for (l in d.liabilities) {
        // peso never returns null, so the balance part always shows. Creditor "Bank" with balance
        // 12000 gives "Bank · ₱12,000.00"; a null balance gives "Bank · —".
        SalnItemRow(
            title = l.nature ?: "Liability",
            subtitle = listOfNotNull(l.nameOfCreditor, peso(l.outstandingBalance)).joinToString(" · "),
            canEdit = d.canEdit,
            onDelete = { scope.launch { deleteSalnLiability(filingId, l, onChanged, error) } },
        )
    }
    if (!d.canEdit) return
    Text("Add a liability", style = MaterialTheme.typography.titleSmall)
    SalnTextField(nature, "Nature")
    SalnTextField(creditor, "Name of creditor")
    SalnTextField(balance, "Outstanding balance")
    // The balance is parsed here; the add sends the parsed amount.
    val amount = balance.value.trim().toDoubleOrNull()
    // The parsed amount is recomputed on every recomposition. "1000.50" gives 1000.5 and enables
    // the button; "1,000" does not parse and keeps the button disabled, so the 0.0 fallback in
    // onClick is not what gets sent.
    Button(
        onClick = {
            busy.value = true
            error.value = ""
            scope.launch { addSalnLiability(filingId, amount ?: 0.0, onChanged, nature, creditor, balance, error, busy) }
        },
        enabled = !busy.value && amount != null,
    ) { Text("Add liability") }
}

/**
 * Lists the statement's business interests and, while editable, an add form with free-text fields
 * sent through addSalnBusiness.
 */
@Composable
private fun SalnBusinessSection(
    d: SalnDetailDto,
    filingId: Int,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    val entityName = remember { mutableStateOf("") }
    val businessAddress = remember { mutableStateOf("") }
    val nature = remember { mutableStateOf("") }
    val dateOfAcquisition = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    if (d.businessInterests.isEmpty()) Text("No business interests.")
    for (b in d.businessInterests) {
        // An interest with address "A" and acquisition date "X" but no nature shows "A · acquired
        // X".
        SalnItemRow(
            title = b.entityName ?: "Business interest",
            subtitle = listOfNotNull(b.businessAddress, b.nature, b.dateOfAcquisition?.let { "acquired $it" })
                .joinToString(" · "),
            canEdit = d.canEdit,
            onDelete = { scope.launch { deleteSalnBusiness(filingId, b, onChanged, error) } },
        )
    }
    if (!d.canEdit) return
    Text("Add a business interest", style = MaterialTheme.typography.titleSmall)
    SalnTextField(entityName, "Name of the business entity")
    SalnTextField(businessAddress, "Business address")
    SalnTextField(nature, "Nature of the business interest")
    // The date is not checked here. The trimmed text is sent as typed, and a blank one is sent as
    // null.
    SalnTextField(dateOfAcquisition, "Date acquired (yyyy-MM-dd)")
    // No field is required before the button is enabled, so an empty entity name reaches the
    // server as an empty string.
    Button(
        onClick = {
            busy.value = true
            error.value = ""
            scope.launch {
                addSalnBusiness(filingId, onChanged, entityName, businessAddress, nature, dateOfAcquisition, error, busy)
            }
        },
        enabled = !busy.value,
    ) { Text("Add business interest") }
}

/**
 * Lists the statement's relatives in government service and, while editable, an add form that
 * collects only a name and a relationship.
 */
@Composable
private fun SalnRelativesSection(
    d: SalnDetailDto,
    filingId: Int,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    val name = remember { mutableStateOf("") }
    val relationship = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    if (d.relatives.isEmpty()) Text("No relatives in government service.")
    for (r in d.relatives) {
        // The row shows position and agency office from the server, but this form does not collect
        // them.
        SalnItemRow(
            title = r.name ?: "Relative",
            subtitle = listOfNotNull(r.relationship, r.position, r.agencyOffice).joinToString(" · "),
            canEdit = d.canEdit,
            onDelete = { scope.launch { deleteSalnRelative(filingId, r, onChanged, error) } },
        )
    }
    if (!d.canEdit) return
    Text("Add a relative in government service", style = MaterialTheme.typography.titleSmall)
    SalnTextField(name, "Name")
    SalnTextField(relationship, "Relationship")
    // Like the other add buttons, it is disabled only while its own request runs.
    Button(
        onClick = {
            busy.value = true
            error.value = ""
            scope.launch { addSalnRelative(filingId, onChanged, name, relationship, error, busy) }
        },
        enabled = !busy.value,
    ) { Text("Add relative") }
}

// ---- Loading -------------------------------------------------------------------------------

internal suspend fun reloadSummaries(items: MutableState<List<SalnSummaryDto>>) {
    // Replaces the whole list with the server's items. Failures propagate to the caller;
    // SalnHubScreen turns them into a status message.
    items.value = ApiClient.api.salnList().items
}

/**
 * Used after the create form or detail closes, where a failure keeps the previous list.
 */
private suspend fun reloadSummariesSafely(items: MutableState<List<SalnSummaryDto>>) {
    // Any failure is discarded, and callers get no error or status.
    runCatching { reloadSummaries(items) }
}

/** Loads the statement and copies its header into the edit fields, replacing what they held. */
internal suspend fun reloadSalnDetail(
    filingId: Int,
    detail: MutableState<SalnDetailDto?>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    joint: MutableState<Boolean>,
    remarks: MutableState<String>,
) {
    // detail is set before the fields, and nulls become empty strings. After a reload the edit
    // fields match the stored header, and any unsaved edits are replaced.
    val d = ApiClient.api.salnDetail(filingId)
    detail.value = d
    spouseName.value = d.spouseName.orEmpty()
    spousePosition.value = d.spousePosition.orEmpty()
    spouseAgency.value = d.spouseAgency.orEmpty()
    joint.value = d.jointFiling
    remarks.value = d.remarks.orEmpty()
}

/**
 * Used for the first load and after each section change, so a failing load shows its message in
 * status.
 */
internal suspend fun salnDetailReload(
    filingId: Int,
    detail: MutableState<SalnDetailDto?>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    joint: MutableState<Boolean>,
    remarks: MutableState<String>,
    status: MutableState<String>,
) {
    // Any Throwable from the reload becomes a user message in status instead of propagating; a
    // successful reload leaves status unchanged.
    try { reloadSalnDetail(filingId, detail, spouseName, spousePosition, spouseAgency, joint, remarks) }
    catch (ex: Throwable) { status.value = ex.userMessage() }
}

// ---- Header: save and submit ---------------------------------------------------------------

/**
 * Sends the edited fields, then reloads the detail so the form shows the stored values.
 */
private suspend fun saveSalnDetail(
    filingId: Int,
    joint: MutableState<Boolean>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    remarks: MutableState<String>,
    status: MutableState<String>,
    detail: MutableState<SalnDetailDto?>,
    busy: MutableState<Boolean>
) {
    // Values are sent as typed. Unlike the create form, they are not trimmed, and blank fields are
    // sent as empty strings rather than null.
    try {
        ApiClient.api.salnUpdate(
            filingId,
            SalnUpdateRequest(
                jointFiling = joint.value,
                spouseName = spouseName.value,
                spousePosition = spousePosition.value,
                spouseAgency = spouseAgency.value,
                remarks = remarks.value
            )
        )
        // If the reload throws, the catch replaces "Saved" with an error even though the update
        // succeeded.
        status.value = "Saved"
        // The reload overwrites the edit fields with what the server stored, which may differ from
        // what was sent.
        reloadSalnDetail(
            filingId,
            detail,
            spouseName,
            spousePosition,
            spouseAgency,
            joint,
            remarks
        )
    } catch (e: Exception) {
        // On failure the edit fields keep the typed values, since the reload did not run.
        status.value = e.userMessage()
    } finally {
        // Cleared on success and on any failure.
        busy.value = false
    }
}

/**
 * Sends only the filing id, so field edits that were not saved first are not submitted.
 */
private suspend fun submitSalnDetail(
    filingId: Int,
    status: MutableState<String>,
    detail: MutableState<SalnDetailDto?>,
    spouseName: MutableState<String>,
    spousePosition: MutableState<String>,
    spouseAgency: MutableState<String>,
    joint: MutableState<Boolean>,
    remarks: MutableState<String>,
    busy: MutableState<Boolean>
) {
    // After a successful submit the reload brings back the stored statement. If its canEdit is
    // false, the screen switches to the read-only view.
    try {
        ApiClient.api.salnSubmit(filingId)
        // As in save, a failing reload overwrites this with an error.
        status.value = "Submitted"
        reloadSalnDetail(
            filingId,
            detail,
            spouseName,
            spousePosition,
            spouseAgency,
            joint,
            remarks
        )
    } catch (e: Exception) {
        // A failed submit leaves the form as it was, with the message in status.
        status.value = e.userMessage()
    } finally {
        busy.value = false
    }
}

// ---- Sections: add and delete --------------------------------------------------------------

internal suspend fun addSalnAsset(
    filingId: Int,
    category: Int,
    onChanged: () -> Unit,
    description: MutableState<String>,
    kind: MutableState<String>,
    exactLocation: MutableState<String>,
    assessedValue: MutableState<String>,
    currentFairMarketValue: MutableState<String>,
    acquisitionYear: MutableState<String>,
    acquisitionCost: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // The category is sent as chosen. The description is trimmed and sent even when empty. Kind
    // and location keep their spaces unless they are blank, in which case they are sent as null.
    try {
        // Blank or unreadable numbers are sent as null; the server says which ones it needs.
        ApiClient.api.salnAddAsset(
            filingId,
            SalnAssetBody(
                category = category,
                description = description.value.trim(),
                kind = kind.value.ifBlank { null },
                exactLocation = exactLocation.value.ifBlank { null },
                assessedValue = assessedValue.value.trim().toDoubleOrNull(),
                currentFairMarketValue = currentFairMarketValue.value.trim().toDoubleOrNull(),
                acquisitionYear = acquisitionYear.value.trim().toIntOrNull(),
                acquisitionCost = acquisitionCost.value.trim().toDoubleOrNull(),
            ),
        )
        // Inputs clear only after a successful add, so a failed request keeps them for retry.
        description.value = ""
        kind.value = ""
        exactLocation.value = ""
        assessedValue.value = ""
        currentFairMarketValue.value = ""
        acquisitionYear.value = ""
        acquisitionCost.value = ""
        // onChanged only launches the reload in the detail screen's scope and returns. busy is
        // reset before the reloaded statement arrives.
        onChanged()
    } catch (e: Exception) {
        // On failure the shared error shows the message and all typed values remain.
        error.value = e.userMessage()
    } finally {
        // Runs on success and on failure, so the add button becomes enabled again either way.
        busy.value = false
    }
}

/**
 * Deletes by the row's id as soon as the icon is tapped. There is no confirmation and no busy
 * flag. error is cleared only by the add buttons, so a delete failure stays shown until the next
 * add.
 */
internal suspend fun deleteSalnAsset(
    filingId: Int,
    asset: SalnAssetDto,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    try {
        ApiClient.api.salnDeleteAsset(filingId, asset.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}

/**
 * amount is parsed by the section before the call. balance is passed only so it can be cleared
 * after a successful add.
 */
internal suspend fun addSalnLiability(
    filingId: Int,
    amount: Double,
    onChanged: () -> Unit,
    nature: androidx.compose.runtime.MutableState<String>,
    creditor: androidx.compose.runtime.MutableState<String>,
    balance: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // A blank creditor is sent as null; only nature is trimmed before sending.
        ApiClient.api.salnAddLiability(
            filingId,
            SalnLiabilityBody(
                nature = nature.value.trim(),
                nameOfCreditor = creditor.value.ifBlank { null },
                outstandingBalance = amount,
            ),
        )
        // Inputs clear only after a successful add, so a failed request keeps them for retry.
        nature.value = ""
        creditor.value = ""
        balance.value = ""
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        // Reset on success and failure alike; this function never sets busy to true.
        busy.value = false
    }
}

internal suspend fun deleteSalnLiability(
    filingId: Int,
    liability: SalnLiabilityDto,
    onChanged: () -> Unit,
    error: androidx.compose.runtime.MutableState<String>,
) {
    // onChanged runs only if the delete returns; a failure sets error and leaves the list as it
    // was.
    try {
        ApiClient.api.salnDeleteLiability(filingId, liability.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}

/**
 * Adds a business interest from the section's states. The entity name is trimmed and sent even if
 * empty. Address and nature keep their spaces unless blank, and a blank one is sent as null.
 */
internal suspend fun addSalnBusiness(
    filingId: Int,
    onChanged: () -> Unit,
    entityName: MutableState<String>,
    businessAddress: MutableState<String>,
    nature: MutableState<String>,
    dateOfAcquisition: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        ApiClient.api.salnAddBusiness(
            filingId,
            SalnBusinessBody(
                entityName = entityName.value.trim(),
                businessAddress = businessAddress.value.ifBlank { null },
                nature = nature.value.ifBlank { null },
                dateOfAcquisition = dateOfAcquisition.value.trim().ifBlank { null },
            ),
        )
        // These fields are cleared only after the add returns, so a failed request keeps them for
        // a retry.
        entityName.value = ""
        businessAddress.value = ""
        nature.value = ""
        dateOfAcquisition.value = ""
        onChanged()
    } catch (e: Exception) {
        // The message goes to the error state shared by all sections.
        error.value = e.userMessage()
    } finally {
        // Runs whether the add succeeds or throws, so the section's button becomes enabled again.
        busy.value = false
    }
}

/**
 * Deletes by the row's id right after the tap. onChanged runs only when the call returns, and a
 * failure goes to the shared error.
 */
internal suspend fun deleteSalnBusiness(
    filingId: Int,
    business: SalnBusinessDto,
    onChanged: () -> Unit,
    error: MutableState<String>,
) {
    try {
        ApiClient.api.salnDeleteBusiness(filingId, business.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}

/**
 * Adds a relative from the section's two fields. The name is trimmed but sent even when empty.
 */
internal suspend fun addSalnRelative(
    filingId: Int,
    onChanged: () -> Unit,
    name: androidx.compose.runtime.MutableState<String>,
    relationship: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // A blank relationship is sent as null; only name is trimmed.
        ApiClient.api.salnAddRelative(
            filingId,
            SalnRelativeBody(
                name = name.value.trim(),
                relationship = relationship.value.ifBlank { null },
            ),
        )
        // Cleared only on success, so a failed add keeps the typed input.
        name.value = ""
        relationship.value = ""
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    } finally {
        // Reset whether the request succeeds or throws.
        busy.value = false
    }
}

/**
 * Deletes by the row's id with no confirmation step. Like the other deletes, it does not use a
 * busy flag.
 */
internal suspend fun deleteSalnRelative(
    filingId: Int,
    relative: SalnRelativeDto,
    onChanged: () -> Unit,
    error: androidx.compose.runtime.MutableState<String>,
) {
    // onChanged runs only if the delete returns; a failure sets error instead and skips the
    // refresh.
    try {
        ApiClient.api.salnDeleteRelative(filingId, relative.id)
        onChanged()
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
}
