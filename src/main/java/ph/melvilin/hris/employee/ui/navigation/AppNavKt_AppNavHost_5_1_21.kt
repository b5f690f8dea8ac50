package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.more.ProfileScreen

// Content of the profile destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$21`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-153664106, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:193)")
        }
        // Back, ID card and sign-out each occupy a separate keyed group. Keeping their order fixed
        // stops one remembered lambda from being read as another.
        composer.startReplaceGroup(-636039992)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        if (changedInstance || value === Composer.Empty) {
            val onBack: () -> Unit = { controller.popBackStack() }
            value = onBack
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-636038223)
        val changedInstance1 = composer.changedInstance(nav)
        val controller1 = nav
        var value1 = composer.rememberedValue()
        // Opening the ID card pushes it above the profile, so back on that screen returns here.
        if (changedInstance1 || value1 === Composer.Empty) {
            val onIdCard: () -> Unit = { controller1.navigate("id_card") }
            value1 = onIdCard
            composer.updateRememberedValue(value1)
        }
        @Suppress("UNCHECKED_CAST")
        val function1 = value1 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-636036078)
        val changedInstance2 = composer.changedInstance(nav)
        val controller2 = nav
        var value2 = composer.rememberedValue()
        if (changedInstance2 || value2 === Composer.Empty) {
            // Signing out clears the main graph from the back stack.
            val onSignedOut: () -> Unit = {
                controller2.navigate("face_login") {
                    // Because inclusive is set, the "main" entry itself is popped along with
                    // everything above it. Back from face_login therefore cannot reopen the main
                    // graph or the profile.
                    popUpTo("main") {
                        inclusive = true
                    }
                }
            }
            value2 = onSignedOut
            composer.updateRememberedValue(value2)
        }
        @Suppress("UNCHECKED_CAST")
        val function2 = value2 as () -> Unit
        composer.endReplaceGroup()
        // The callbacks are passed as back, ID card, then sign-out, matching the three groups
        // above.
        ProfileScreen(function, function1, function2, composer, 0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
