package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.call.CallScreen

// Content of the call destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$24`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1777188705, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:210)")
        }
        // A missing or non-positive participant id means no preselected participant.
        val target = (backStackEntry.arguments?.getInt("participantUserId") ?: 0).takeIf { it > 0 }
        // The id is read before the remembered group, so it is recomputed on every pass.
        composer.startReplaceGroup(-636015832)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        // The back lambda is reused while the nav controller instance stays the same.
        if (changedInstance || value === Composer.Empty) {
            val onBack: () -> Unit = { controller.popBackStack() }
            value = onBack
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        // Null arguments and a missing key both give 0, which becomes null. For example, a
        // participantUserId of 0 yields null and 42 yields 42, so CallScreen receives either null
        // or a positive id.
        CallScreen(target, function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
