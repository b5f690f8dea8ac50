/*
 * Opens the ESS hub at the section taken from the route argument, with the same Back and PDF
 * handling.
 */
package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.ess.EssHubScreen

@Composable
fun EssSectionRoute(nav: NavHostController, entry: NavBackStackEntry) {
    // Null if absent, passed on unchanged.
    val section = entry.arguments?.getString("section")
    EssHubScreen(
        initialSection = section,
        onBack = { nav.popBackStack() },
        onOpenPdf = { nav.navigate(Routes.PdfViewer) },
    )
}
