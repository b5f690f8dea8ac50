package ph.melvilin.hris.employee

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a new user would and writes a screenshot of its first screen after the splash
 * (the README's run command). Uses the server at -Dhris.baseUrl when given, else one in-process.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunTest {
    companion object {
        @BeforeClass @JvmStatic fun up() {
            if (System.getProperty("hris.baseUrl") == null) TestServer.up()
        }
    }

    @get:Rule val compose = createEmptyComposeRule()

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun startsOnTheSplashThenShowsSignIn() {
        // A new user: no session stored by an earlier test.
        runBlocking { ApplicationProvider.getApplicationContext<HrisApp>().tokenStore.clear() }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { has("Melvilin HRIS") }
            compose.waitUntil(20_000) { has("Sign in with face") }
            val shot: Bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
            val out = File(System.getProperty("hris.shot") ?: "target/shot.png")
            out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertTrue(out.length() > 0)
        }
    }
}
