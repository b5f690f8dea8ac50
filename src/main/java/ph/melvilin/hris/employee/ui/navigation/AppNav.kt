package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ph.melvilin.hris.employee.HrisApp

@Composable
fun AppNavHost(
    startDestination: String? = null,
    pendingIncomingSessionId: Int? = null,
    onIncomingConsumed: () -> Unit = {},
    pendingOpenRoute: String? = null,
    onOpenRouteConsumed: () -> Unit = {},
) {
    val app = LocalContext.current.applicationContext as HrisApp
    // This scope is cancelled when AppNavHost leaves composition, which ends any work the login
    // screen launches in it.
    val scope = rememberCoroutineScope()
    // An explicit startDestination wins; otherwise a missing or blank token starts at face_login.
    val startAt = startDestination
        ?: if (app.tokenStore.peekToken().isNullOrBlank()) "face_login" else "main"
    val nav = rememberNavController()

    // Keyed on the id, so this runs on first composition and again only when the id changes;
    // delivering the same id twice does not re-run it.
    LaunchedEffect(pendingIncomingSessionId) {
        val sid = pendingIncomingSessionId
        // Null, zero and negative ids are ignored and never reported as consumed.
        if (sid == null || sid <= 0) return@LaunchedEffect
        // Only route if we already have a token; otherwise drop the request.
        val tok = app.tokenStore.peekToken()
        if (tok.isNullOrBlank()) return@LaunchedEffect
        // launchSingleTop stops a second copy from stacking when this route is already on top.
        nav.navigate(Routes.incoming(sid)) { launchSingleTop = true }
        onIncomingConsumed()
    }

    // Hand off the stashed route once the user is signed in.
    LaunchedEffect(pendingOpenRoute) {
        // Without a token the route is left unconsumed, so it stays pending. The same value is
        // also passed to face_login.
        val target = pendingOpenRoute?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        if (app.tokenStore.peekToken().isNullOrBlank()) return@LaunchedEffect
        nav.navigate(target) { launchSingleTop = true }
        onOpenRouteConsumed()
    }

    NavHost(navController = nav, startDestination = startAt) {
        composable("register") { RegisterScreen(nav) }
        composable("face_status") { FaceStatusScreen(nav) }
        composable("enroll_bootstrap") { EnrollBootstrapScreen(nav) }
        composable("face_enroll") { FaceEnrollScreen(nav) }
        composable("face_login") {
            FaceLoginScreen(
                scope = scope,
                app = app,
                nav = nav,
                pendingOpenRoute = pendingOpenRoute,
                onOpenRouteConsumed = onOpenRouteConsumed,
            )
        }
        composable("main") { MainScreen(nav) }
        composable("ess") { EssScreen(nav) }
        composable(
            "ess/{section}",
            arguments = listOf(navArgument("section") { type = NavType.StringType }),
        ) { EssSectionScreen(nav) }
        // The kind segment is typed as an integer, so routes built for this must carry a number
        // there.
        composable(
            "attendance_punch/{kind}",
            arguments = listOf(navArgument("kind") { type = NavType.IntType }),
        ) { AttendancePunchScreen(nav) }
        composable("pdf_viewer") { PdfViewerScreen(nav) }
        composable("announcements") { AnnouncementsScreen(nav) }
        composable("saln") { SalnScreen(nav) }
        composable("loans") { LoansScreen(nav) }
        composable("training") { TrainingScreen(nav) }
        composable("osh") { OshScreen(nav) }
        composable("tickets") { TicketsScreen(nav) }
        composable("devices") { DevicesScreen(nav) }
        composable("approvals") { ApprovalsScreen(nav) }
        composable("profile") { ProfileScreen(nav) }
        composable("id_card") { IdCardScreen(nav) }
        composable(
            "call/{participantUserId}",
            arguments = listOf(navArgument("participantUserId") { type = NavType.IntType }),
        ) { CallScreen(nav) }
        composable(
            "incoming/{sessionId}",
            arguments = listOf(navArgument("sessionId") { type = NavType.IntType }),
        ) { IncomingScreen(nav) }
    }
}
