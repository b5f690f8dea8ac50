package ph.melvilin.hris.employee.ui.ess

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.CreateTravelItineraryRequest
import ph.melvilin.hris.employee.data.api.CreateTravelOrderRequest
import ph.melvilin.hris.employee.data.api.TravelDetailDto
import ph.melvilin.hris.employee.data.api.TravelExpenseReportRequest
import ph.melvilin.hris.employee.data.api.TravelOrderDto
import ph.melvilin.hris.employee.data.api.userMessage

@Composable
private fun TravelEssScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This cast requires the application class to be HrisApp. Otherwise it throws
    // ClassCastException.
    val app = context.applicationContext as HrisApp
    val api = ApiClient.create(app.localPrefs).api
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<TravelOrderDto>>(emptyList()) }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var detail by remember { mutableStateOf<TravelDetailDto?>(null) }
    var purpose by remember { mutableStateOf("") }
    var destination by remember { mutableStateOf("") }
    // The default is tomorrow. LocalDate.toString gives ISO yyyy-MM-dd, matching the field labels.
    var dateFrom by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var dateTo by remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    var isLocal by remember { mutableStateOf(true) }
    var estimatedExpense by remember { mutableStateOf("") }
    // Itinerary entries default to today's date.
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
        // neither date get "", which sorts last in descending order.
        items = (api.travelOrders().data ?: emptyList()).sortedByDescending { it.dateCreated ?: it.dateFrom ?: "" }
    }

    // This load runs once, because the effect sits above the early return and stays in the
    // composition. Going back from the detail view does not reload the list.
    LaunchedEffect(Unit) {
        try {
            reloadList()
        } catch (e: Exception) {
            // On failure the list stays empty, so the empty-state text shows below this message.
            status = "Load failed: ${e.userMessage()}"
        }
    }

    val sel = selectedId
    val det = detail
    // The detail view shows only while both selectedId and detail are set. Clearing either one
    // returns to the list, and so does a refetch that comes back with null data.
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
                // Null fields are dropped, so no stray separators appear.
                Text(listOfNotNull(det.status, det.purpose, det.destination).joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
                // take(10) keeps only the yyyy-MM-dd part of a longer timestamp. A null date shows
                // as an empty side of the arrow.
                Text("${det.dateFrom?.take(10) ?: ""} → ${det.dateTo?.take(10) ?: ""}", style = MaterialTheme.typography.bodySmall)
                Text("Itineraries", style = MaterialTheme.typography.titleSmall)
                det.itineraries.forEach { itinerary ->
                    ListItem(headlineContent = { Text(itinerary.toString()) }, supportingContent = { Text(itinerary.toString()) })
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
                            runCatching {
                                api.createTravelItinerary(
                                    sel,
                                    CreateTravelItineraryRequest(
                                        itineraryDate = itinDate,
                                        place = itinPlace,
                                        activity = itinActivity,
                                        modeOfTransportation = itinTransport,
                                        expenseIncurred = itinExpense.toDoubleOrNull()
                                    )
                                )
                                // The order is refetched after the create so the itinerary list
                                // matches the server. If the create throws, runCatching skips this
                                // call.
                                api.travelOrder(sel).data
                            }.onSuccess {
                                detail = it
                                // Only activity and expense are cleared, so date, place and
                                // transport carry over to the next entry on the same trip.
                                itinActivity = ""
                                itinExpense = ""
                                status = "Itinerary added."
                            }.onFailure { status = it.userMessage() }
                            // This runs after either outcome, which re-enables the buttons.
                            busy = false
                        }
                    },
                    enabled = !busy && itinDate.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Add itinerary") }

                Text("Expense report", style = MaterialTheme.typography.titleSmall)
                val existing = det.expenseReport
                // Once a report exists, only its summary is shown, so each order can be submitted
                // only once from this screen.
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
                                    // The order is refetched so expenseReport is filled in, which
                                    // swaps the form for the summary.
                                    api.travelOrder(sel).data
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
                // status is shared with the list view, so a message from one view still shows
                // after switching to the other.
                status?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
        // Returning early keeps the list Scaffold out of the composition while the detail view is
        // shown.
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
                        runCatching {
                            api.createTravelOrder(
                                CreateTravelOrderRequest(
                                    purpose = purpose,
                                    destination = destination,
                                    dateFrom = dateFrom,
                                    dateTo = dateTo,
                                    isLocal = isLocal,
                                    estimatedExpense = estimatedExpense.toDoubleOrNull()
                                )
                            )
                            api.travelOrders().data ?: emptyList()
                        }.onSuccess {
                            // This must use the same sort key as reloadList so the list orders the
                            // same after filing.
                            items = it.sortedByDescending { row -> row.dateCreated ?: row.dateFrom ?: "" }
                            // Only purpose and destination are cleared. Dates, the local flag and
                            // the estimate keep their values.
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
                    supportingContent = { Text(listOfNotNull(row.destination, row.dateFrom?.take(10), row.dateTo?.take(10), row.expenseReport?.let { "Expense: ${it.status}" }).joinToString(" · ")) },
                    modifier = Modifier.clickable {
                        scope.launch {
                            // selectedId is set only after the fetch succeeds, so a failed tap
                            // leaves the list in place with the error in status. Taps here are not
                            // gated by busy.
                            runCatching { api.travelOrder(row.id).data }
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
