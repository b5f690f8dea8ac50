package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.ess.IdCardScreen

// Content of the ID card destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$22`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            // The trace start and end calls bracket the IdCardScreen call and are guarded
            // identically, so an untraced run emits neither.
            traceEventStart(149223285, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:204)")
        }
        composer.startReplaceGroup(-636028056)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        // The back lambda is created again only for a different nav controller or an empty slot,
        // which keeps the IdCardScreen argument stable between recompositions.
        if (changedInstance || value === Composer.Empty) {
            val onBack: () -> Unit = { controller.popBackStack() }
            value = onBack
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        IdCardScreen(function, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
