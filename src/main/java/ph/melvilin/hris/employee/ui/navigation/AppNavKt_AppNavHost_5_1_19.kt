package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.more.DevicesScreen

// Content of the devices destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$19`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // Tracing is optional. The start event here pairs with the end event after DevicesScreen,
        // and both are guarded by isTraceInProgress so the events stay balanced.
        if (isTraceInProgress()) {
            traceEventStart(-759438888, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:190)")
        }
        composer.startReplaceGroup(-636046552)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        // The back callback is rebuilt only when the nav controller instance changes or nothing is
        // remembered yet, so DevicesScreen gets the same lambda across recompositions.
        if (changedInstance || value === Composer.Empty) {
            val onBack: () -> Unit = { controller.popBackStack() }
            value = onBack
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        DevicesScreen(function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
