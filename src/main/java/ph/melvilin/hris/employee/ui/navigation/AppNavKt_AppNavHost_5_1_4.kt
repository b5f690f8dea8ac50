package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.auth.FaceEnrollScreen

// Content of the face enrollment destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$4`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1026289456, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:119)")
        }
        composer.startReplaceGroup(-636139919)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        if (changedInstance || value === Composer.Empty) {
            // Rebuilt only for a new nav controller or an empty slot.
            val onDone: () -> Unit = {
                controller.navigate("face_login") {
                    // Without inclusive, entries above "register" are popped but "register" itself
                    // stays. Back from face_login then lands on register instead of re-entering
                    // face enrollment.
                    popUpTo("register")
                }
            }
            value = onDone
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        // FaceEnrollScreen decides when to call this callback. The navigation and the popping
        // happen only when it does.
        FaceEnrollScreen(function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
