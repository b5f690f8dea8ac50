/*
 * Builds the app's navigation graph. It picks a start screen from the stored token, maps each
 * route string to a screen, and wires each screen's callbacks to navigate or pop one shared
 * controller. Two launched effects replay requests held by the caller, an incoming call session
 * and a stashed route. Each effect runs only once a token exists, then calls back so the caller
 * can clear the request. Sign-up runs register, face_status, enrollment and then face_login, and
 * face_login is also handed the pending route.
 */
package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.ui.attendance.AttendancePunchScreen
import ph.melvilin.hris.employee.ui.auth.EnrollBootstrapScreen
import ph.melvilin.hris.employee.ui.auth.FaceEnrollScreen
import ph.melvilin.hris.employee.ui.auth.FaceStatusScreen
import ph.melvilin.hris.employee.ui.auth.RegisterScreen
import ph.melvilin.hris.employee.ui.call.CallScreen
import ph.melvilin.hris.employee.ui.call.IncomingCallScreen
import ph.melvilin.hris.employee.ui.ess.IdCardScreen
import ph.melvilin.hris.employee.ui.more.AnnouncementsScreen
import ph.melvilin.hris.employee.ui.more.ApprovalsScreen
import ph.melvilin.hris.employee.ui.more.DevicesScreen
import ph.melvilin.hris.employee.ui.more.LoansScreen
import ph.melvilin.hris.employee.ui.more.OshScreen
import ph.melvilin.hris.employee.ui.more.ProfileScreen
import ph.melvilin.hris.employee.ui.more.TrainingScreen
import ph.melvilin.hris.employee.ui.pdf.PdfViewerScreen
import ph.melvilin.hris.employee.ui.saln.SalnHubScreen
import ph.melvilin.hris.employee.ui.tickets.TicketsHub

@Composable
fun AppNavHost(
    startDestination: String? = null,
    pendingIncomingSessionId: Int? = null,
    onIncomingConsumed: () -> Unit = {},
    pendingOpenRoute: String? = null,
    onOpenRouteConsumed: () -> Unit = {},
) {
    // The cast requires the application class to be HrisApp; any other application class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as HrisApp
    // This scope is tied to the composition and is cancelled when AppNavHost leaves it; the
    // face_login screen receives it.
    val scope = rememberCoroutineScope()
    // An explicit startDestination wins; otherwise a missing or blank token starts at face_login.
    // Read once: a new start destination after sign-in would reset the back stack to it.
    val startAt = remember {
        startDestination
        ?: if (app.tokenStore.peekToken().isNullOrBlank()) "face_login" else "main"
    }
    val nav = rememberNavController()

    // Keyed on the id, the effect restarts only when the value changes. Delivering the same id
    // twice without clearing it in between does not navigate again.
    LaunchedEffect(pendingIncomingSessionId) {
        val sid = pendingIncomingSessionId
        // Null, zero and negative ids return before the consume callback, so a value of 0 leaves
        // the caller's state untouched.
        if (sid == null || sid <= 0) return@LaunchedEffect
        // Only route if we already have a token; otherwise drop the request.
        val tok = app.tokenStore.peekToken()
        // Without a token, onIncomingConsumed is skipped, so the caller still holds the id. This
        // effect acts on it only if the key changes.
        if (tok.isNullOrBlank()) return@LaunchedEffect
        // launchSingleTop stops a second copy of the same route from being stacked when it is
        // already on top.
        nav.navigate(Routes.incoming(sid)) { launchSingleTop = true }
        onIncomingConsumed()
    }

    // Hand off the stashed route once the user is signed in.
    LaunchedEffect(pendingOpenRoute) {
        val target = pendingOpenRoute?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        // As with the incoming session, a missing token leaves the route unconsumed rather than
        // clearing it.
        if (app.tokenStore.peekToken().isNullOrBlank()) return@LaunchedEffect
        // The target must match a route registered below, for example "attendance_punch/2".
        // Navigation throws IllegalArgumentException for a route that matches nothing.
        nav.navigate(target) { launchSingleTop = true }
        onOpenRouteConsumed()
    }

    // startAt must be one of the route strings registered in this block.
    NavHost(navController = nav, startDestination = startAt) {
        composable("register") {
            RegisterScreen(
                onSuccess = { nav.navigate("face_status") },
                onSignIn = { nav.navigate("face_login") },
            )
        }
        composable("face_status") {
            FaceStatusScreen(
                onAdmin = { nav.navigate("enroll_bootstrap") },
                onSelf = { nav.navigate("face_enroll") },
                onVerify = { nav.navigate("face_login") },
            )
        }
        composable("enroll_bootstrap") { EnrollBootstrapScreen(onContinue = { nav.navigate("face_enroll") }) }
        composable("face_enroll") {
            FaceEnrollScreen(
                onDone = {
                    nav.navigate("face_login") {
                        // popUpTo is not inclusive, so when register is on the back stack, the
                        // screens above it are removed but register stays. Back from face_login
                        // then returns to register.
                        popUpTo("register")
                    }
                },
            )
        }
        // face_login receives the same pending route and consume callback as the effect above, so
        // either place can hand it off.
        composable("face_login") {
            FaceLoginRoute(
                scope = scope,
                app = app,
                nav = nav,
                pendingOpenRoute = pendingOpenRoute,
                onOpenRouteConsumed = onOpenRouteConsumed,
            )
        }
        composable("main") { MainRoute(nav) }
        composable(
            "attendance_punch/{kind}",
            arguments = listOf(navArgument("kind") { type = NavType.IntType }),
        ) { entry ->
            // Only punch kinds 1..4 are passed on; anything else means no preselected kind
            val kindArg = entry.arguments?.getInt("kind")?.takeIf { it in 1..4 }
            AttendancePunchScreen(
                onBack = { nav.popBackStack() },
                initialPunchKind = kindArg,
            )
        }
        // "ess" and "ess/{section}" are separate destinations; the section is passed to
        // EssSectionRoute as a string argument.
        composable("ess") { EssHubRoute(nav) }
        composable(
            "ess/{section}",
            arguments = listOf(navArgument("section") { type = NavType.StringType }),
        ) { entry -> EssSectionRoute(nav, entry) }
        composable("pdf_viewer") { PdfViewerScreen(onBack = { nav.popBackStack() }) }
        composable("announcements") { AnnouncementsScreen(onBack = { nav.popBackStack() }) }
        composable("saln") { SalnHubScreen(onBack = { nav.popBackStack() }) }
        composable("loans") { LoansScreen(onBack = { nav.popBackStack() }) }
        composable("training") { TrainingScreen(onBack = { nav.popBackStack() }) }
        composable("osh") { OshScreen(onBack = { nav.popBackStack() }) }
        composable("tickets") {
            // The PDF viewer is opened with no route argument, so nothing about which document to
            // show travels through the route.
            TicketsHub(
                embedded = false,
                onBack = { nav.popBackStack() },
                onOpenPdf = { nav.navigate("pdf_viewer") })
        }
        composable("devices") { DevicesScreen(onBack = { nav.popBackStack() }) }
        composable("approvals") { ApprovalsScreen(onBack = { nav.popBackStack() }) }
        composable("profile") {
            ProfileScreen(
                onBack = { nav.popBackStack() },
                onOpenIdCard = { nav.navigate("id_card") },
                // Signing out clears the main graph from the back stack.
                onLoggedOut = {
                    nav.navigate("face_login") {
                        // Inclusive pops main and everything above it, including profile, so back
                        // from face_login cannot reach the signed-in screens.
                        popUpTo("main") {
                            inclusive = true
                        }
                    }
                },
            )
        }
        composable("id_card") { IdCardScreen(onBack = { nav.popBackStack() }) }
        composable(
            "call/{participantUserId}",
            arguments = listOf(navArgument("participantUserId") { type = NavType.IntType }),
        ) { backStackEntry ->
            // A missing or non-positive participant id means no preselected participant.
            val target = (backStackEntry.arguments?.getInt("participantUserId") ?: 0).takeIf { it > 0 }
            CallScreen(target, onHangUp = { nav.popBackStack() })
        }
        composable(
            "incoming/{sessionId}",
            arguments = listOf(navArgument("sessionId") { type = NavType.IntType }),
        ) { backStackEntry ->
            val sessionId = backStackEntry.arguments?.getInt("sessionId") ?: 0
            IncomingCallScreen(sessionId, onDone = { nav.popBackStack() })
        }
    }
}
