package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.auth.EnrollBootstrapScreen

// Content of the enrollment bootstrap destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$3`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1329176847, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:114)")
        }
        // The continue callback lives in one keyed group and is remembered against the nav
        // controller instance.
        composer.startReplaceGroup(-636145035)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        if (changedInstance || value === Composer.Empty) {
            // There is no popUpTo, so the bootstrap screen stays on the back stack and back from
            // face_enroll returns to it.
            val onContinue: () -> Unit = { controller.navigate("face_enroll") }
            value = onContinue
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        // The same lambda instance reaches EnrollBootstrapScreen until the controller changes.
        EnrollBootstrapScreen(function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
