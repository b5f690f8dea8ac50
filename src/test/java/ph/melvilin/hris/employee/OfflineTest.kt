/*
 * Checks offline behaviour of Home and the time punch: a punch made while the test server is down
 * is queued locally, Home shows saved data with a pending-change count, and when the app reopens
 * with the server back the queue is flushed and the server's day record gets its login. The
 * try/finally restarts the server even when an assertion fails, so later tests keep a running
 * server.
 */
package ph.melvilin.hris.employee

import android.Manifest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ph.melvilin.hris.employee.data.local.db.HrisDatabase

/** With the server stopped Home shows saved data and a punch is queued; once it is back the queue is sent. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1300dp")
class OfflineTest : UiTest() {
    @Test fun offlineHomeShowsSavedDataAndAQueuedPunchIsSentOnceTheServerIsBack() {
        val app = TestServer.fresh()
        // day is the server-side record whose login the queued punch must fill.
        val day = PunchTest.newDay()
        // Camera permission lets the punch screen proceed until it stops for location.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        TestServer.signIn("jdelacruz")
        val scenario = start()
        waitText("Welcome, Juan")
        click("Login")
        // Without location the punch waits; the screen has already loaded today's state.
        waitText("Location is required for time punch. Enable GPS and try again.", ms = 40_000)
        TestServer.down()
        try {
            PunchTest.grantLocation()
            // The Login button is enabled again only once a location is available.
            compose.waitUntil(30_000) { compose.onAllNodes(hasText("Login") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText("Login") and hasClickAction()).performClick()
            waitText("Login queued offline — will sync when online.")
            // Back to Home, where the offline banner and pending count show.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitText("Offline · showing saved data")
            waitText("1 change(s) waiting to sync")
            waitText("Welcome, Juan")
            // Exactly one mutation is queued locally.
            assertEquals(1, runBlocking { app.offline.pendingCount() })
        } finally {
            TestServer.restart()
        }
        // Home flushes the queue when it opens: here when the app is opened again.
        scenario.close()
        start()
        waitText("Welcome, Juan")
        // Waits up to 30 seconds for the queue to empty; on failure the error lists each remaining
        // mutation's last error.
        runCatching { settle(30_000) { runBlocking { app.offline.pendingCount() } == 0 } }.onFailure {
            throw AssertionError("still queued: " + runBlocking { HrisDatabase.get(app).mutations().all() }.map { m -> m.lastError }, it)
        }
        synchronized(TestServer.server.state) { assertNotNull(day.login) }
        val login = synchronized(TestServer.server.state) { day.login }
        // The first five characters of the login time, HH:MM, with the other three punches still
        // empty.
        waitText("Login ${login.toString().take(5)} · Break out — · Break in — · Logout —")
        assertFalse(has("1 change(s) waiting to sync") || has("Offline · showing saved data"))
    }
}
