package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.more.AnnouncementsScreen

class AppNavHostComposable13(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Back pops this entry; popBackStack's result is ignored, so nothing happens if nothing
        // pops.
        AnnouncementsScreen(onBack = { nav.popBackStack() })
    }
}
