/*
 * Drives the time-punch flow end to end under Robolectric against the in-process HRIS server. The
 * companion resets the signed-in employee's attendance record for today and simulates a granted
 * GPS fix, and `punch` waits for the scan to enable a button. One test records all four punches in
 * order and checks Home's summary against the times the server stored. The other test shows a
 * missing location or an unknown face leaves the record untouched.
 */
package ph.melvilin.hris.employee

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ph.melvilin.hris.server.DayRecord

/** Time punch with face and location, from Home's punch buttons; and its refusals. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1300dp")
class PunchTest : UiTest() {
    /**
     * Shared with other test classes so they can set up the same day and location without
     * subclassing.
     */
    companion object {
        /** Starts jdelacruz's day afresh on the server and returns his record for today. */
        fun newDay(): DayRecord = TestServer.server.state.let { s ->
            synchronized(s) { DayRecord().also { s.attendance[4 to s.today()] = it } }
        }

        /**
         * Grants fine location and pushes one GPS fix into the shadow LocationManager. The fix's
         * time is now, so it is not treated as stale.
         */
        fun grantLocation() {
            val app = TestServer.app
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 14.676; longitude = 121.0437; accuracy = 8f; time = System.currentTimeMillis() })
        }
    }

    /** Taps the punch button [label] once the face scan is ready. */
    fun punch(label: String) {
        // The button is matched only when enabled, which is the sign that the face scan has
        // finished. Up to 30 s is allowed because the scan runs before it.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(label) and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // `isEnabled` is not needed here because the wait above has already seen it.
        compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
    }

    /**
     * Needs the camera and location permissions before `start()`, and the sign-in stored first, so
     * the app opens straight on Home.
     */
    @Test fun theFourPunchesRecordInOrderAndHomeShowsThem() {
        TestServer.fresh()
        val day = newDay()
        shadowOf(TestServer.app).grantPermissions(Manifest.permission.CAMERA)
        grantLocation()
        TestServer.signIn("jdelacruz")
        val scenario = start()
        waitText("Welcome, Juan")
        click("Login")
        // The kind chosen on Home is punched as soon as the face scan is done.
        waitText("Login recorded (AM In) at ", substring = true, ms = 40_000)
        // Each pair is a button label and the slot name the confirmation shows. "Scan again"
        // restarts the face scan so the next punch can be taken.
        listOf("Break Out" to "AM Out", "Break In" to "PM In", "Logout" to "PM Out").forEach { (kind, slot) ->
            click("Scan again")
            punch(kind)
            waitText("$kind recorded ($slot) at ", substring = true, ms = 40_000)
        }
        // Reads the four stored values under the server's lock. It keeps the first five characters
        // of each value's text, the form Home's summary line is matched against below.
        val times = TestServer.server.state.let { s -> synchronized(s) { listOf(day.login, day.breakOut, day.breakIn, day.logout).map { it.toString().take(5) } } }
        // Back leaves the punch screen for Home, where the day's summary is shown.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText("Login ${times[0]} · Break out ${times[1]} · Break in ${times[2]} · Logout ${times[3]}")
    }

    /**
     * Location is denied first so the app refuses before any scan result counts. Only then is it
     * granted, with the camera stub playing a stranger.
     */
    @Test fun aMissingLocationOrAStrangersFaceIsRefused() {
        TestServer.fresh()
        val day = newDay()
        shadowOf(TestServer.app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(TestServer.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestServer.signIn("jdelacruz")
        // Switches the stubbed camera to a different person. The `finally` below clears it so
        // later tests scan the default face.
        System.setProperty("hris.camera.person", "stranger")
        try {
            start()
            waitText("Welcome, Juan")
            click("Login")
            waitText("Location is required for time punch. Enable GPS and try again.", ms = 40_000)
            grantLocation()
            // Retries the same Login kind once a location exists. This time the refusal comes from
            // the face check instead.
            punch("Login")
            waitText("Face does not match your enrolled face")
        } finally {
            System.clearProperty("hris.camera.person")
        }
        // Neither attempt may have written the login time onto today's record.
        synchronized(TestServer.server.state) { assertNull(day.login) }
    }
}
