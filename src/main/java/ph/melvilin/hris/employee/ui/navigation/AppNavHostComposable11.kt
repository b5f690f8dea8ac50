package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.attendance.AttendancePunchScreen

class AppNavHostComposable11(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Only punch kinds 1..4 are passed on; anything else means no preselected kind
        val kindArg = entry.arguments?.getInt("kind")?.takeIf { it in 1..4 }
        // A missing "kind" argument reads as 0 from the Bundle, falls outside 1..4, and passes
        // null.
        AttendancePunchScreen(
            onBack = { nav.popBackStack() },
            initialKind = kindArg,
        )
    }
}
