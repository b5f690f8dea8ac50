package ph.melvilin.hris.employee.ui.navigation

import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.HrisApp

/**
 * After sign-in, opens the route stashed from an intent; the same rule as AppNavHost's
 * LaunchedEffect(pendingOpenRoute): blank routes are ignored, and without a token it stays pending.
 */
fun navigatePendingOpenRoute(
    route: String?,
    app: HrisApp,
    nav: NavHostController,
    onConsumed: () -> Unit,
) {
    val target = route?.takeIf { it.isNotBlank() } ?: return
    if (app.tokenStore.peekToken().isNullOrBlank()) return
    nav.navigate(target) { launchSingleTop = true }
    onConsumed()
}
