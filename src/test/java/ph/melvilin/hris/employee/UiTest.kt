package ph.melvilin.hris.employee

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.annotation.GraphicsMode

/** Starts MainActivity as the launcher does, against the server replacement, and reads its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class UiTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = TestServer.up()
    }

    @get:Rule val compose = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenario = it }

    @After fun close() { scenario?.close() }

    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String, substring: Boolean = false, ms: Long = 20_000) = compose.waitUntil(ms) { has(text, substring) }

    fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        compose.onNodeWithText(text, substring).performClick()
        compose.waitForIdle()
    }
}
