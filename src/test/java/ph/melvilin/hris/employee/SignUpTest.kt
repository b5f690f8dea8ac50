/*
 * Covers the new-user path: registration, the status screen, password sign-in for enrolment, face
 * enrolment and face sign-in, plus a pending registration and a refused face. Each test grants the
 * camera and resets the stub camera to its default person first. `noAccount` deletes server
 * accounts so a registration can succeed again. `pickDob` and `fill` enter the form through the
 * real date dialog and text fields.
 */
package ph.melvilin.hris.employee

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Register, registration status, password bootstrap, face enrolment and face sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : UiTest() {

    /**
     * Runs before each test, so a stranger set by one test does not leak into the next.
     */
    @Before fun camera() {
        shadowOf(ApplicationProvider.getApplicationContext<HrisApp>()).grantPermissions(Manifest.permission.CAMERA)
        System.clearProperty("hris.camera.person")
    }

    /** Drops any account of the employee (and the username), so the new-user path starts over. */
    private fun noAccount(employeeId: Int, username: String) = synchronized(TestServer.server.state) {
        // Matches on employee id or username, so a leftover account under either one cannot block
        // the new registration.
        TestServer.server.state.accounts.removeAll { it.employeeId == employeeId || it.username == username }
    }

    /**
     * Opens the platform date picker and confirms a date given as yyyy-MM-dd, then waits until the
     * form shows that same text.
     */
    private fun pickDob(date: String) {
        compose.onNodeWithContentDescription("Pick date of birth").performScrollTo().performClick()
        val (y, m, d) = date.split("-").map { it.toInt() }
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, e.g. "1996-02-28" gives y=1996, m-1=1, d=28.
        dialog.updateDate(y, m - 1, d)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitText(date)
    }

    private fun fill(name: String, no: String, user: String) {
        type("Full name", name); type("Employee no.", no); type("Email", "$user@example.ph"); type("Username", user)
    }

    @Test fun aNewUserRegistersEnrolsTheFaceAndSignsInToHome() {
        TestServer.fresh()
        // Removes any account for employee 5 or "pgarcia", so the registration is not refused as a
        // duplicate.
        noAccount(5, "pgarcia")
        val scenario = start()
        scrollClick("New here? Register")
        waitText("Create your account")
        fill("Pedro Garcia", "2024-0103", "pgarcia")
        pickDob("1996-02-28")
        type("Password", "Garcia2024")
        scrollClick("Submit registration")

        waitText("Registration status")
        // For this employee the server approves at once, which is what allows enrolment right
        // after.
        waitText("Registration: approved")
        waitText("Face: not enrolled")
        scrollClick("Sign in with password to enroll your face")

        waitText("pgarcia")
        type("Password", "Garcia2024")
        scrollClick("Continue to face enroll")

        waitText("Enroll your face")
        waitText("All set — you can sign in")
        scrollClick("Submit enrollment")

        waitText("Sign in")
        waitText("pgarcia")
        waitText("All set — you can sign in")
        scrollClick("Sign in with face")
        waitText("Welcome, Pedro")
        // Home replaces the sign-in flow: Back leaves the app instead of showing the face sign-in.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        // The server must now hold a face template for the new account, set by the enrolment
        // above.
        assertNotNull(synchronized(TestServer.server.state) { TestServer.server.state.account("pgarcia")!!.faceTemplate })
    }

    @Test fun aPendingRegistrationShowsItsStatusAndCannotEnrolYet() {
        TestServer.fresh()
        // The same form with another employee ends pending. The password sign-in then stops before
        // enrolment.
        noAccount(6, "ltorres")
        start()
        scrollClick("New here? Register")
        fill("Liza Torres", "2023-0088", "ltorres")
        pickDob("1994-12-05")
        type("Password", "Torres2024")
        scrollClick("Submit registration")
        waitText("Registration: pending")
        waitText("Account: not active yet")
        scrollClick("Sign in with password to enroll your face")
        waitText("ltorres")
        type("Password", "Torres2024")
        scrollClick("Continue to face enroll")
        // Enrolment is refused with the approval message instead of opening the camera.
        waitText("Your registration is still waiting for HR approval")
    }

    @Test fun aStrangersFaceIsRefusedWithItsMessage() {
        val app = TestServer.fresh()
        // Not cleared here, because the `@Before` method clears it before the next test of this
        // class.
        System.setProperty("hris.camera.person", "stranger")
        start()
        type("Username", "jdelacruz")
        waitText("All set — you can sign in")
        scrollClick("Sign in with face")
        waitText("Face does not match the enrolled face")
        // A refused face sign-in must leave no token stored.
        assertEquals(null, app.tokenStore.peekToken())
    }

}
