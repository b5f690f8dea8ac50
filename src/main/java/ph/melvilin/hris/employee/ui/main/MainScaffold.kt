/*
 * Builds the app's main screen: a top bar, a five-tab bottom navigation bar and the body of
 * whichever tab is selected. The top bar holds a notification bell and a theme toggle, and a
 * bottom sheet lists the pending counts. The home summary feeds the bell badge, the sheet and the
 * home cards; the bell and the Home tab each load it separately through the app's offline layer.
 * Every navigation leaves the screen through the route-string callbacks passed into MainScaffold,
 * so this file never navigates by itself. Only the Directory tab holds a search field, and a
 * lookup reruns each time its text changes.
 */
package ph.melvilin.hris.employee.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.AttendanceTodayDto
import ph.melvilin.hris.employee.data.api.CallSessionDto
import ph.melvilin.hris.employee.data.api.DirectoryPersonDto
import ph.melvilin.hris.employee.data.api.HomeSummaryResponse
import ph.melvilin.hris.employee.data.api.userMessage
import ph.melvilin.hris.employee.data.local.LocalPrefsStore
import ph.melvilin.hris.employee.ui.chat.ChatHub
import ph.melvilin.hris.employee.ui.components.OfflineBanner
import ph.melvilin.hris.employee.ui.navigation.Routes
import ph.melvilin.hris.employee.ui.tickets.TicketsHub

/**
 * Root composable for the signed-in area. onOpenMoreRoute gets plain route strings such as
 * "tickets" or a built punch route. onStartCall and onJoinIncomingCall get integer ids. onOpenPdf
 * is passed through unchanged to the Tickets and Chat hubs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScaffold(
    onOpenMoreRoute: (String) -> Unit,
    onStartCall: (Int) -> Unit,
    onOpenPdf: () -> Unit = {},
    onJoinIncomingCall: (callId: Int) -> Unit = {},
) {
    // Index into tabs, in the range 0..4; 0 is Home. It is held with remember, not
    // rememberSaveable, so it goes back to Home if the activity is recreated.
    var selected by remember { mutableIntStateOf(0) }
    // The cast assumes the application class is HrisApp; any other application object makes this
    // throw ClassCastException.
    val context = LocalContext.current.applicationContext as HrisApp
    val scope = rememberCoroutineScope()
    // Starts as System until the stored preference emits, so the first frame may show the System
    // icon even when Light or Dark is saved.
    val themeMode by context.localPrefs.themeModeFlow.collectAsState(initial = LocalPrefsStore.ThemeMode.System)
    // Summary used only for the bell badge and sheet. HomeTab keeps its own copy, so the two loads
    // can return different values.
    val homeSummary = remember { mutableStateOf(HomeSummaryResponse()) }
    val showNotifications = remember { mutableStateOf(false) }
    val notificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Runs once, when the scaffold enters composition; switching tabs does not reload it, so the
    // badge keeps its first-loaded count.
    LaunchedEffect(Unit) {
        homeSummary.value = context.offline.homeSummary().data
    }
    // A null pendingApprovalsCount counts as zero. For example, 2 unread announcements, 1 open
    // ticket and a null approval count give 3.
    val notificationCount =
        homeSummary.value.unreadAnnouncements +
            homeSummary.value.openTicketCount +
            (homeSummary.value.pendingApprovalsCount ?: 0)

    // The order fixes the indices that the when block at the bottom uses. Reordering this list
    // without changing that block would show the wrong body under a label.
    val tabs = listOf(
        Tab("Home", Icons.Filled.Home),
        Tab("Tickets", Icons.AutoMirrored.Filled.List),
        Tab("Chat", Icons.AutoMirrored.Filled.Chat),
        Tab("Directory", Icons.Filled.Contacts),
        Tab("More", Icons.Filled.MoreHoriz),
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        tabs.getOrNull(selected)?.label ?: "Riverton HRIS",
                        style = MaterialTheme.typography.titleLarge,
                    )
                },
                actions = {
                    Box {
                        IconButton(onClick = { showNotifications.value = true }) {
                            BadgedBox(badge = {
                                if (notificationCount > 0) {
                                    // The badge is capped for display: a total of 120 shows "99",
                                    // while a total of 0 hides the badge entirely.
                                    Badge { Text(notificationCount.coerceAtMost(99).toString()) }
                                }
                            }) {
                                Icon(Icons.Filled.Notifications, contentDescription = "Notifications")
                            }
                        }
                    }
                    IconButton(
                        onClick = {
                            scope.launch {
                                // The theme cycles System → Light → Dark → System. The new mode is
                                // persisted, and the screen updates when themeModeFlow emits it
                                // back.
                                val next =
                                    when (themeMode) {
                                        LocalPrefsStore.ThemeMode.System -> LocalPrefsStore.ThemeMode.Light
                                        LocalPrefsStore.ThemeMode.Light -> LocalPrefsStore.ThemeMode.Dark
                                        LocalPrefsStore.ThemeMode.Dark -> LocalPrefsStore.ThemeMode.System
                                    }
                                context.localPrefs.setThemeMode(next)
                            }
                        },
                    ) {
                        // The icon shows the current mode, not the next one: Light and Dark get
                        // their own icons and System gets the half-brightness icon.
                        Icon(
                            imageVector =
                                when (themeMode) {
                                    LocalPrefsStore.ThemeMode.Light -> Icons.Filled.LightMode
                                    LocalPrefsStore.ThemeMode.Dark -> Icons.Filled.DarkMode
                                    else -> Icons.Filled.BrightnessMedium
                                },
                            contentDescription = "Toggle theme",
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.primary,
                    ),
            )
        },
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 3.dp,
            ) {
                // Tapping an item only changes selected. The old tab's composable then leaves
                // composition, so its remembered state and loads start over when the user returns
                // to it.
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = selected == index,
                        onClick = { selected = index },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label, style = MaterialTheme.typography.labelMedium) },
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        if (showNotifications.value) {
            // The sheet is shown only while showNotifications is true. Dismissing it by swipe or
            // scrim, or tapping either button, sets the flag back to false.
            ModalBottomSheet(
                onDismissRequest = { showNotifications.value = false },
                sheetState = notificationSheetState,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text("Notifications", style = MaterialTheme.typography.titleMedium)
                    // Each line below appears only when its count is positive, so a zero count
                    // does not produce a line such as "Open tickets: 0".
                    if (notificationCount == 0) {
                        Text("You're all caught up.")
                    } else {
                        if (homeSummary.value.unreadAnnouncements > 0) {
                            Text("New announcements: ${homeSummary.value.unreadAnnouncements}")
                        }
                        if (homeSummary.value.openTicketCount > 0) {
                            Text("Open tickets: ${homeSummary.value.openTicketCount}")
                        }
                        // Null is treated as zero here, the same way as in notificationCount, so
                        // the sheet lines and the badge total stay consistent.
                        val pendingApprovals = homeSummary.value.pendingApprovalsCount ?: 0
                        if (pendingApprovals > 0) {
                            Text("Pending approvals: $pendingApprovals")
                        }
                    }
                    // The sheet is closed before navigating, so it is not still open when the user
                    // comes back to this screen.
                    Button(onClick = { showNotifications.value = false; onOpenMoreRoute("announcements") }) {
                        Text("Open announcements")
                    }
                    OutlinedButton(onClick = { showNotifications.value = false; onOpenMoreRoute("tickets") }) {
                        Text("Open tickets")
                    }
                }
            }
        }
        // The indices match the order of tabs. Each body gets the scaffold padding so it does not
        // draw under the top or bottom bar.
        when (selected) {
            0 -> HomeTab(padding, onStartCall, onOpenMoreRoute, onJoinIncomingCall)
            1 -> TicketsHub(padding, showCreate = true, onOpenPdf = onOpenPdf)
            2 -> ChatHub(padding, onStartCall = onStartCall, onOpenPdf = onOpenPdf)
            3 -> DirectoryTab(padding, onStartCall)
            4 -> MoreTab(padding, onOpenMoreRoute)
        }
    }
}

/** A bottom-bar entry: its label (also the top-bar title) and icon. */
private data class Tab(val label: String, val icon: ImageVector)

/**
 * Home dashboard. It shows the cached summary first, then tries to sync queued offline changes,
 * and fetches ringing calls and today's attendance live. Each network step fails on its own, so
 * one failure never hides the others' results.
 */
@Composable
private fun HomeTab(
    padding: PaddingValues,
    onStartCall: (Int) -> Unit,
    onOpenMoreRoute: (String) -> Unit,
    onJoinIncomingCall: (Int) -> Unit,
) {
    val context = LocalContext.current.applicationContext as HrisApp
    val summary = remember { mutableStateOf(HomeSummaryResponse()) }
    val ringing = remember { mutableStateOf<List<CallSessionDto>>(emptyList()) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    val pendingMutations = remember { mutableIntStateOf(0) }
    val attendanceToday = remember { mutableStateOf<AttendanceTodayDto?>(null) }
    val attendanceError = remember { mutableStateOf<String?>(null) }

    // The steps run in order inside one coroutine: cached summary, pending count, flush, then
    // ringing calls, then attendance. A slow flush therefore delays the call and attendance
    // requests.
    LaunchedEffect(Unit) {
        val cached = context.offline.homeSummary()
        summary.value = cached.data
        offlineNote.value = cached.offlineBanner
        // The count is read before and after the flush, so the banner first shows the queued
        // total. If the flush throws, the error is swallowed and the pre-flush count stays on
        // screen.
        pendingMutations.intValue = context.offline.pendingCount()
        try {
            context.offline.flushPendingMutations()
            pendingMutations.intValue = context.offline.pendingCount()
        } catch (_: Exception) {
        }
        // A failed fetch is shown as no ringing calls, which hides the incoming-calls card instead
        // of showing an error.
        try {
            ringing.value = ApiClient.api.ringingCalls().items
        } catch (_: Exception) {
            ringing.value = emptyList()
        }
        // On success the error is cleared, and on failure the data is cleared, so at most one of
        // the two values is non-null. HomeAttendanceSection relies on this to choose its state.
        try {
            attendanceToday.value = ApiClient.api.attendanceToday()
            attendanceError.value = null
        } catch (e: Exception) {
            attendanceToday.value = null
            attendanceError.value = userMessage(e)
        }
    }

    // Prefers greetingName, then fullName, and falls back to the literal "Employee" only when both
    // are null. A non-null empty string is used as it is.
    val greetingName =
        summary.value.greetingName
            ?: summary.value.fullName
            ?: "Employee"

    val scheme = MaterialTheme.colorScheme

    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The second banner appears only while queued changes remain. For example, 3 unsynced
        // changes show "3 change(s) waiting to sync".
        OfflineBanner(offlineNote.value)
        if (pendingMutations.intValue > 0) {
            OfflineBanner("${pendingMutations.intValue} change(s) waiting to sync")
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            colors =
                CardDefaults.cardColors(
                    containerColor = scheme.primary,
                ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Row(
                Modifier
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Circular avatar that shows the first character of the greeting name, uppercased.
                // An empty name leaves the circle blank.
                Box(
                    Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .background(scheme.onPrimary.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        greetingName.take(1).uppercase(),
                        style = MaterialTheme.typography.titleLarge,
                        color = scheme.onPrimary,
                    )
                }
                Column {
                    Text(
                        "Welcome, $greetingName",
                        style = MaterialTheme.typography.titleLarge,
                        color = scheme.onPrimary,
                    )
                    // A blank department is turned into null with ifBlank, so whitespace-only text
                    // falls back to the default label just as null does.
                    Text(
                        summary.value.department?.ifBlank { null } ?: "Riverton Town Hall",
                        style = MaterialTheme.typography.bodyMedium,
                        color = scheme.onPrimary.copy(alpha = 0.85f),
                    )
                }
            }
        }

        // The card is shown only when the ringing fetch returned at least one call.
        if (ringing.value.isNotEmpty()) {
            Card(
                colors = CardDefaults.cardColors(containerColor = scheme.errorContainer),
                shape = MaterialTheme.shapes.medium,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Filled.PhoneInTalk, contentDescription = null, tint = scheme.onErrorContainer)
                        Text(
                            "Incoming calls",
                            style = MaterialTheme.typography.titleSmall,
                            color = scheme.onErrorContainer,
                        )
                    }
                    // return@forEach skips only the current entry, so calls without a resolvedId
                    // get no button while the others still render.
                    ringing.value.forEach { call ->
                        val incomingCallId = call.resolvedId ?: return@forEach
                        Button(
                            onClick = { onJoinIncomingCall(incomingCallId) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The direction is appended in parentheses only when it is present: id
                            // 42 with direction d gives "Join call #42 (d)", and with a null
                            // direction just "Join call #42".
                            Text("Join call #$incomingCallId${call.direction?.let { " ($it)" }.orEmpty()}")
                        }
                    }
                }
            }
        }

        // Tapping anywhere on the card opens approvals. The stat chips inside have their own click
        // handlers, and the attendance section has its own buttons, so taps on those go to their
        // own targets instead.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenMoreRoute("approvals") },
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = scheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Today at a glance",
                    style = MaterialTheme.typography.titleMedium,
                )
                // The line is omitted when leaveBalances is null, and missing VL or SL values show
                // as 0. For example, VL 5, SL null and no year give "Leave · VL 5 · SL 0".
                summary.value.leaveBalances?.let { lb ->
                    Text(
                        "Leave · VL ${lb.vacationLeave ?: 0} · SL ${lb.sickLeave ?: 0}" +
                            (lb.year?.let { " · $it" }.orEmpty()),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Punch buttons send an integer code that Routes.attendancePunch turns into a
                // route. The DTR button uses Routes.dtr(); both go out through the same route
                // callback.
                HomeAttendanceSection(
                    today = attendanceToday.value,
                    loadError = attendanceError.value,
                    onPunch = { code -> onOpenMoreRoute(Routes.attendancePunch(code)) },
                    onDtr = { onOpenMoreRoute(Routes.dtr()) },
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The two chips share the row equally through weight(1f). Each one opens its
                    // own route instead of the card's approvals route.
                    HomeStatChip(
                        icon = Icons.AutoMirrored.Filled.Assignment,
                        label = "Tickets",
                        value = "${summary.value.openTicketCount}",
                        onClick = { onOpenMoreRoute("tickets") },
                        modifier = Modifier.weight(1f),
                    )
                    HomeStatChip(
                        icon = Icons.Filled.Notifications,
                        label = "News",
                        value = "${summary.value.unreadAnnouncements}",
                        onClick = { onOpenMoreRoute("announcements") },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Unlike the badge, this line appears whenever the count is non-null, including
                // "Pending approvals: 0".
                summary.value.pendingApprovalsCount?.let { pendingApprovals ->
                    Text(
                        "Pending approvals: $pendingApprovals — tap to review",
                        style = MaterialTheme.typography.labelLarge,
                        color = scheme.primary,
                    )
                }
            }
        }

        // Opens the "ess" route, the same one as the My Requests / ESS row in the More tab.
        Button(
            onClick = { onOpenMoreRoute("ess") },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = MaterialTheme.shapes.medium,
        ) {
            Text("File a request / leave", style = MaterialTheme.typography.labelLarge)
        }

        Text(
            "Tip: Directory or Chat → Call reaches colleagues with an HRIS app account.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(4.dp))
    }
}

/**
 * Shows one of three states: data with punch buttons, a load error, or a loading message when both
 * inputs are null. The DTR button is shown in every state.
 */
@Composable
private fun HomeAttendanceSection(
    today: AttendanceTodayDto?,
    loadError: String?,
    onPunch: (Int) -> Unit,
    onDtr: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        Text(
            "Attendance",
            style = MaterialTheme.typography.titleSmall,
            color = scheme.primary,
        )
        // Times that are absent show as a dash, for example "Login 08:00 · Break out — · Break in
        // — · Logout —".
        if (today != null) {
            Text(
                listOf(
                    "Login ${today.loginTime ?: "—"}",
                    "Break out ${today.breakOutTime ?: "—"}",
                    "Break in ${today.breakInTime ?: "—"}",
                    "Logout ${today.logoutTime ?: "—"}",
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Prefers the server-supplied label. Otherwise the number is formatted to two decimals
            // with the default locale, so 7.5 shows as "Hours worked: 7.50", and a comma separator
            // is used where the locale uses one.
            Text(
                today.totalHoursWorkedLabel ?: "Hours worked: ${"%.2f".format(today.totalHoursWorked)}",
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurfaceVariant,
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Punch codes run 1 to 4 in the order Login, Break out, Break in, Logout. Each
                    // button is enabled only by its matching can* flag from the server.
                    Button(
                        onClick = { onPunch(1) },
                        enabled = today.canLogin,
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Login")
                    }
                    OutlinedButton(
                        onClick = { onPunch(2) },
                        enabled = today.canBreakOut,
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Break out")
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedButton(
                        onClick = { onPunch(3) },
                        enabled = today.canBreakIn,
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Break in")
                    }
                    Button(
                        onClick = { onPunch(4) },
                        enabled = today.canLogout,
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Logout")
                    }
                }
            }
        } else if (loadError != null) {
            // Reached only when the attendance fetch failed, because a failed fetch clears the
            // data and sets this message.
            Text(loadError, style = MaterialTheme.typography.bodySmall, color = scheme.error)
        } else {
            Text("Loading attendance…", style = MaterialTheme.typography.bodySmall)
        }
        OutlinedButton(
            onClick = onDtr,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("View DTR / history")
        }
    }
}

/**
 * Small tappable tile that shows a count above a label. The caller's modifier is applied before
 * clickable, so the caller can set the tile's width with weight.
 */
@Composable
private fun HomeStatChip(
    icon: ImageVector,
    label: String,
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier.clickable(onClick = onClick),
        shape = MaterialTheme.shapes.small,
        colors =
            CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
            ),
    ) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimaryContainer)
            Text(
                value,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
            Text(
                label,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
    }
}

/**
 * Searchable staff list with a call button on each row. Results come from the offline layer, which
 * may serve a cached list and set an offline banner.
 */
@Composable
private fun DirectoryTab(
    padding: PaddingValues,
    onStartCall: (Int) -> Unit,
) {
    val context = LocalContext.current.applicationContext as HrisApp
    val query = remember { mutableStateOf("") }
    val people = remember { mutableStateOf<List<DirectoryPersonDto>>(emptyList()) }
    val searchError = remember { mutableStateOf<String?>(null) }
    val offlineNote = remember { mutableStateOf<String?>(null) }
    // The effect is keyed on the query text, so each keystroke cancels the running lookup and
    // starts a new one, and only the latest query's result is stored.
    LaunchedEffect(query.value) {
        // A blank or whitespace-only query is passed as null, which asks for the unfiltered
        // directory.
        val result = context.offline.directory(query.value.takeIf { it.isNotBlank() })
        people.value = result.data
        offlineNote.value = result.offlineBanner
        searchError.value = if (people.value.isEmpty() && result.fromCache) result.networkError else null
    }
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        OfflineBanner(offlineNote.value)
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            label = { Text("Search people / roster") },
            modifier = Modifier.fillMaxWidth(),
        )
        searchError.value?.let {
            Text(
                it,
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        LazyColumn {
            // Rows are keyed by person id, so ids must be unique within the list: LazyColumn
            // throws on duplicate keys.
            items(people.value, key = { it.id }) { person ->
                Card(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Row(
                        Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(person.fullName.orEmpty(), style = MaterialTheme.typography.titleSmall)
                            Text(
                                person.position ?: "",
                                style = MaterialTheme.typography.bodySmall,
                            )
                            val emailLine =
                                @Suppress("SENSELESS_COMPARISON")
                                if (person.email != null) person.email else ""
                            Text(
                                "$emailLine ${if (person.hasApp) "• App user" else "• No app account"}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // userId is the integer that onStartCall needs. When it is null, the
                        // row sets the search error text instead of starting a call.
                        IconButton(
                            onClick = {
                                val userId = person.userId
                                if (userId == null) searchError.value =
                                    "Cannot start call — missing employee or user link."
                                else onStartCall(userId)
                            },
                        ) {
                            Icon(Icons.Filled.Call, contentDescription = "Call")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Static menu of secondary screens. Each row sends its route string unchanged to onOpenMoreRoute.
 */
@Composable
private fun MoreTab(
    padding: PaddingValues,
    onOpenMoreRoute: (String) -> Unit,
) {
    // Pairs of displayed title and route string, listed in display order. The route strings must
    // match the ones the caller's navigation handles; several are also used from Home and the
    // notification sheet.
    val rows =
        listOf(
            "Profile / sign out" to "profile",
            "Digital ID card" to "id_card",
            "My Requests / ESS" to "ess",
            "Announcements" to "announcements",
            "SALN" to "saln",
            "Loans" to "loans",
            "Training" to "training",
            "OSH" to "osh",
            "Tickets" to "tickets",
            "Devices / login history" to "devices",
            "Approvals" to "approvals",
        )
    LazyColumn(
        Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(16.dp),
    ) {
        // Each pair is destructured into the title and route, and the whole card is the tap target
        // for that route.
        items(rows) { (title, route) ->
            ElevatedCard(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .clickable { onOpenMoreRoute(route) },
            ) {
                Row(
                    Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                    Text("›", style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
