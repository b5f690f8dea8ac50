package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.more.ApprovalsScreen

// Content of the approvals destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$20`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        // The start event must be matched by the end event after ApprovalsScreen. Both sit behind
        // isTraceInProgress, so untraced runs skip both.
        if (isTraceInProgress()) {
            traceEventStart(-456551497, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:191)")
        }
        composer.startReplaceGroup(-636043672)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        // The remembered back lambda is replaced only when the nav controller instance differs or
        // the slot is empty. Otherwise ApprovalsScreen receives an identical callback.
        if (changedInstance || value === Composer.Empty) {
            val onBack: () -> Unit = { controller.popBackStack() }
            value = onBack
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        ApprovalsScreen(function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
