package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.tickets.TicketsHub

class AppNavHostComposable18(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // "pdf_viewer" is pushed above this hub, so popping from the viewer returns here; embedded
        // is false.
        TicketsHub(
            embedded = false,
            onBack = { nav.popBackStack() },
            onViewPdf = { nav.navigate("pdf_viewer") })
    }
}
