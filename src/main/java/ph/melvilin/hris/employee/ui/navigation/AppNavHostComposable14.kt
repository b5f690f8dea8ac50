package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.saln.SalnHubScreen

class AppNavHostComposable14(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Takes no arguments from the entry; leaving the hub pops back to the previous
        // destination.
        SalnHubScreen(onBack = { nav.popBackStack() })
    }
}
