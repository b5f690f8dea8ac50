package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.pdf.PdfViewerScreen

class AppNavHostComposable12(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // The viewer gets only a back callback; nothing is read from the entry's arguments.
        PdfViewerScreen(onBack = { nav.popBackStack() })
    }
}
