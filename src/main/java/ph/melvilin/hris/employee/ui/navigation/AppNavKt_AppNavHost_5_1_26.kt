package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.call.IncomingCallScreen

// Content of the incoming call destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$26`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1474301314, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:220)")
        }
        // Missing arguments or a missing key give 0. Unlike the call destination, the value is
        // passed on unfiltered, so IncomingCallScreen can receive 0 or a negative id.
        val sessionId = backStackEntry.arguments?.getInt("sessionId") ?: 0
        composer.startReplaceGroup(-636004088)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        if (changedInstance || value === Composer.Empty) {
            // Finishing the call only pops this entry, returning to whatever screen was below it
            // on the back stack.
            val onDone: () -> Unit = { controller.popBackStack() }
            value = onDone
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        // The session id comes first, followed by the remembered done callback.
        IncomingCallScreen(sessionId, function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
