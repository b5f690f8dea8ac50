package ph.melvilin.hris.employee.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ph.melvilin.hris.employee.ui.auth.FaceStatusScreen

// Content of the face status destination; callbacks are remembered per nav controller.
internal class `AppNavKt$AppNavHost$5$1$2`(private val nav: NavHostController) :
    Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        animatedComposableScope: AnimatedContentScope,
        it: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        if (isTraceInProgress()) {
            traceEventStart(-1632064238, changed, -1, "ph.melvilin.hris.employee.ui.navigation.AppNavHost.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:107)")
        }
        // Each callback has its own replace group with a fixed key. The three groups run in the
        // same order every time, so each remembered slot keeps its own lambda.
        composer.startReplaceGroup(-636154790)
        val changedInstance = composer.changedInstance(nav)
        val controller = nav
        var value = composer.rememberedValue()
        // Recreated only on a new nav controller or an empty slot, so an unchanged controller
        // yields the same instance.
        if (changedInstance || value === Composer.Empty) {
            val onAdmin: () -> Unit = { controller.navigate("enroll_bootstrap") }
            value = onAdmin
            composer.updateRememberedValue(value)
        }
        @Suppress("UNCHECKED_CAST")
        val function = value as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-636152459)
        val changedInstance1 = composer.changedInstance(nav)
        val controller1 = nav
        var value1 = composer.rememberedValue()
        if (changedInstance1 || value1 === Composer.Empty) {
            val onSelf: () -> Unit = { controller1.navigate("face_enroll") }
            value1 = onSelf
            composer.updateRememberedValue(value1)
        }
        @Suppress("UNCHECKED_CAST")
        val function1 = value1 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-636150284)
        val changedInstance2 = composer.changedInstance(nav)
        val controller2 = nav
        var value2 = composer.rememberedValue()
        if (changedInstance2 || value2 === Composer.Empty) {
            val onVerify: () -> Unit = { controller2.navigate("face_login") }
            value2 = onVerify
            composer.updateRememberedValue(value2)
        }
        @Suppress("UNCHECKED_CAST")
        val function2 = value2 as () -> Unit
        composer.endReplaceGroup()
        // The argument order matters: admin goes to enroll_bootstrap, self goes to face_enroll,
        // and verify goes to face_login.
        FaceStatusScreen(function, function1, function2, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
