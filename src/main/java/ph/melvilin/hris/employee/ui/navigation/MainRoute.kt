/*
 * Hosts the main scaffold and turns each of its callbacks into a navigation: raw routes as given,
 * calls and incoming calls through Routes builders.
 */
package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.main.MainScaffold

@Composable
fun MainRoute(nav: NavHostController) {
    MainScaffold(
        onOpenMoreRoute = { nav.navigate(it) },
        onStartCall = { nav.navigate(Routes.call(it)) },
        onOpenPdf = { nav.navigate(Routes.PdfViewer) },
        onJoinIncomingCall = { nav.navigate(Routes.incoming(it)) },
    )
}
