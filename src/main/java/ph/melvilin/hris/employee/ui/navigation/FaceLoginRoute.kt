package ph.melvilin.hris.employee.ui.navigation

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.push.PushRegistrar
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
                // A token issued while signed out reaches the server now (failures are swallowed there).
                app.tokenStore.peekDeviceId()?.let { PushRegistrar.registerIfPossible(it, Build.MODEL, Build.VERSION.RELEASE) }
            }
            // Main replaces the whole sign-in flow, so Back from Home leaves the app.
            nav.navigate(Routes.Main) { popUpTo(nav.graph.id) { inclusive = true } }
            navigatePendingOpenRoute(pendingOpenRoute, app, nav, onOpenRouteConsumed)
        },
        onRegister = { nav.navigate(Routes.Register) },
    )
}
