package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.auth.RegisterScreen

/**
 * Both callbacks push a new route without popping, so back returns to this registration screen.
 */
class AppNavHostComposable1(private val nav: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RegisterScreen(
            onSuccess = { nav.navigate("face_status") },
            onSignIn = { nav.navigate("face_login") },
        )
    }
}
