/*
 * Covers launch-time behaviour that needs a real activity start or restart. It tests the splash
 * before the first screen, the device-integrity block, the start destination chosen by a stored
 * token, and the theme toggle persisting across restarts. It also tests the registration draft
 * surviving a restart, and the face scan refusing to capture without its liveness stages. Helpers
 * read the top bar's pixel colour and write trimmed copies of the stub camera's scene file, passed
 * in through a system property.
 */
package ph.melvilin.hris.employee

import android.Manifest
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.melvilin.hris.employee.data.local.LocalPrefsStore.ThemeMode

/**
 * Launch (splash, integrity gate, start destination by token) and the theme toggle; and
 * the parts of sign-up and face sign-in that need a restart: the registration draft, the liveness stages.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest : UiTest() {
    /**
     * The first launch has no token, so it lands on face sign-in. After `signIn` stores one, the
     * second launch lands on Home.
     */
    @Test fun theSplashLeadsToFaceLoginWithoutATokenAndToMainWithOne() {
        TestServer.fresh()
        start()
        waitText("Melvilin HRIS")
        // Checked right after the title appears, so the sign-in button must not be shown while the
        // splash is up.
        assertFalse(has("Sign in with face"))
        waitText("Sign in with face")
        close()

        TestServer.signIn("jdelacruz")
        start()
        waitText("Welcome, Juan")
        assertFalse(has("Sign in with face"))
    }

    /**
     * Turns on developer options and mock location. Every reason must be listed and sign-in must
     * not be reachable; `finally` switches both off for later tests.
     */
    @Test fun aDeviceFailingTheIntegrityGateIsBlockedWithEveryReason() {
        TestServer.fresh()
        val resolver = TestServer.app.contentResolver
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        @Suppress("DEPRECATION") Settings.Secure.putInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, 1)
        try {
            start()
            waitText("This device cannot use Melvilin HRIS")
            assertTrue(has("• Developer options are enabled"))
            assertTrue(has("• Mock location is allowed on this device"))
            assertFalse(has("Sign in with face"))
        } finally {
            Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
            @Suppress("DEPRECATION") Settings.Secure.putInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0)
        }
    }

    /** Brightness of the top bar's corner: the surface colour of the applied scheme. */
    private fun topBarIsDark(): Boolean {
        compose.waitForIdle()
        // Takes the pixel at (4,4), inside the top bar's corner.
        val px = compose.onRoot().captureToImage().asAndroidBitmap().getPixel(4, 4)
        // Averages the red, green and blue bytes of the ARGB int, e.g. 0xFF202020 gives 32 per
        // channel, average 32, so dark.
        return ((px shr 16 and 0xff) + (px shr 8 and 0xff) + (px and 0xff)) / 3 < 128
    }

    private fun toggle() = compose.onNodeWithContentDescription("Toggle theme").performClick()

    /**
     * Each tap moves System to Light, Light to Dark and Dark to System. The preference is written
     * before each check, and the mode is reset to System at both ends.
     */
    @Test fun theThemeToggleCyclesSystemLightDarkAndSurvivesARestart() {
        val app = TestServer.fresh()
        runBlocking { app.localPrefs.setThemeMode(ThemeMode.System) }
        try {
            TestServer.signIn("jdelacruz")
            start()
            waitText("Welcome, Juan")
            assertFalse(topBarIsDark())
            toggle()
            // Waits for the stored mode, not the screen, so the next tap starts from a saved
            // state.
            compose.waitUntil(5_000) { runBlocking { app.localPrefs.peekThemeMode() } == ThemeMode.Light }
            assertFalse(topBarIsDark())
            toggle()
            compose.waitUntil(5_000) { runBlocking { app.localPrefs.peekThemeMode() } == ThemeMode.Dark }
            // Polls the colour because the new scheme is applied after the preference changes.
            compose.waitUntil(5_000) { topBarIsDark() }
            close()

            // After the restart the stored Dark mode must be applied from the first frame.
            start()
            waitText("Welcome, Juan")
            assertTrue(topBarIsDark())
            toggle()
            compose.waitUntil(5_000) { runBlocking { app.localPrefs.peekThemeMode() } == ThemeMode.System }
            compose.waitUntil(5_000) { !topBarIsDark() }
        } finally {
            runBlocking { app.localPrefs.setThemeMode(ThemeMode.System) }
        }
    }

    @Test fun theRegistrationDraftSurvivesARestartAndAWrongRecordShowsItsMessage() {
        TestServer.fresh()
        start()
        scrollClick("New here? Register")
        type("Full name", "Liza Torres"); type("Employee no.", "2023-0088"); type("Username", "ltorres2")
        // Waits until the draft has been written to local prefs; closing earlier could restart
        // without it.
        compose.waitUntil(5_000) { runBlocking { TestServer.app.localPrefs.loadRegistrationDraft() }.username == "ltorres2" }
        close()

        start()
        scrollClick("New here? Register")
        waitText("Liza Torres")
        assertTrue(has("2023-0088") && has("ltorres2"))
        type("Email", "liza@example.ph"); type("Password", "Torres2024")
        scrollClick("Submit registration")
        // The server finds no employee matching these details. The form stays open with the
        // entered values, as the next line checks.
        waitText("No employee record matches these details", substring = true)
        assertTrue(has("Create your account") && has("Liza Torres"))
    }

    /** A scene of the default person with some frames left out. */
    private fun sceneWithout(drop: (JSONObject) -> Boolean): String {
        // Reads the stub camera's scene file relative to the working directory and rewrites its
        // `frames` array without the frames `drop` accepts.
        val json = JSONObject(File("stubs/android/face-scene.json").readText())
        val frames = json.getJSONArray("frames")
        json.put("frames", JSONArray((0 until frames.length()).map { frames.getJSONObject(it) }.filterNot(drop)))
        // Writes to a temp file deleted at JVM exit and returns its path for the scene property.
        return File.createTempFile("scene", ".json").apply { writeText(json.toString()); deleteOnExit() }.path
    }

    /**
     * Starts with the given scene and waits for the instruction. The ready text must not appear
     * within 3 s: `waitUntil` throws on timeout, so `isFailure` means it never appeared. Sign-in
     * must then stay disabled.
     */
    private fun scanStopsAt(scene: String, instruction: String) {
        System.setProperty("hris.camera.scene", scene)
        start()
        waitText(instruction)
        assertTrue(runCatching { compose.waitUntil(3_000) { has("All set — you can sign in") } }.isFailure)
        compose.onNodeWithText("Sign in with face").assertIsNotEnabled()
        close()
    }

    @Test fun theFaceScanNeedsABlinkAndAHeadTurnBeforeItCaptures() {
        TestServer.fresh()
        shadowOf(TestServer.app).grantPermissions(Manifest.permission.CAMERA)
        // Mean of both eye values, with a missing value counted as 1.0. For example, 0.2 and 0.3
        // give 0.25.
        fun eyes(f: JSONObject) = (f.optDouble("leftEye", 1.0) + f.optDouble("rightEye", 1.0)) / 2
        try {
            // Dropping every frame whose eye mean is below 0.35 leaves no blink, so the scan stops
            // at the blink prompt.
            scanStopsAt(sceneWithout { eyes(it) < 0.35 }, "Blink once slowly")
            // Dropping every frame with |yaw| over 18 leaves no head turn, so the scan stops at
            // the turn prompt.
            scanStopsAt(sceneWithout { abs(it.optDouble("yaw", 0.0)) > 18 }, "Turn your head left or right")
        } finally {
            System.clearProperty("hris.camera.scene")
        }
    }
}
