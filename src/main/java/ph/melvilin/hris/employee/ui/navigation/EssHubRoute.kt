/*
 * Shows the ESS hub without a preset section; Back pops the stack and opening a PDF navigates to
 * the viewer.
 */
package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.ess.EssHubScreen

@Composable
fun EssHubRoute(nav: NavHostController) {
    EssHubScreen(
        onBack = { nav.popBackStack() },
        onOpenPdf = { nav.navigate(Routes.PdfViewer) },
    )
}
