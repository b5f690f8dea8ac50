package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.ui.auth.FaceLoginScreen

@Composable
fun FaceLoginRoute(
    scope: CoroutineScope,
    app: HrisApp,
    nav: NavHostController,
    pendingOpenRoute: String?,
    onOpenRouteConsumed: () -> Unit,
) {
    FaceLoginScreen(
        onLogin = {
            scope.launch {
                // Sync failures are ignored; login proceeds regardless.
                try {
                    app.offline.syncCore()
                } catch (e: Exception) {
                }
            }
            nav.navigate(Routes.Main) { popUpTo(Routes.Register) { inclusive = true } }
            navigatePendingOpenRoute(pendingOpenRoute, app, nav, onOpenRouteConsumed)
        },
        onRegister = { nav.navigate(Routes.Register) },
    )
}
