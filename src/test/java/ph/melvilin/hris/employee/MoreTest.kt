package ph.melvilin.hris.employee

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.melvilin.hris.server.CertRequest
import ph.melvilin.hris.server.LeaveApp
import ph.melvilin.hris.server.OtEntry
import ph.melvilin.hris.server.TrainingProgram
import ph.melvilin.hris.server.more
import ph.melvilin.hris.server.ess

/** The More tab's profile, announcements, loans, training, OSH, devices and approvals. */
@RunWith(RobolectricTestRunner::class)
class MoreTest : UiTest() {
    private val server get() = TestServer.server

    @Before fun fresh() { TestServer.fresh() }

    // Profile shown; a changed password is the only one accepted (sign-out: HomeTest).
    @Test fun profilePasswordChange() {
        TestServer.signIn("jdelacruz")
        start()
        openMore("Profile / sign out")
        waitText("Username: jdelacruz")
        try {
            type("Current password", "Hris@2024")
            type("New password", "Fresh2025x")
            // The three password fields are masked.
            assertEquals(3, compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)).fetchSemanticsNodes().size)
            scrollClick("Update password")
            waitText("Password updated.")
            // Change username checks the password first: the old one is refused, the new one passes
            // (and only then is the unchanged username refused).
            type("Password", "Hris@2024")
            scrollClick("Update username")
            waitText("Username change failed: Current password is incorrect")
            type("Password", "Fresh2025x")
            scrollClick("Update username")
            waitText("Username change failed: That is already your username")
        } finally {
            synchronized(server.state) { server.state.account("jdelacruz")!!.passwordHash = server.state.hashPassword("Hris@2024") }
        }
    }

    // HR broadcasts (an empty title is refused first); another employee sees it and acknowledges it.
    @Test fun broadcastShowsForOthersAndIsAcknowledged() {
        val title = "Water interruption ${System.nanoTime()}"
        TestServer.signIn("msantos")
        start().use {
            openMore("Announcements")
            listed("Updated Office Hours for the Holiday Season")
            click("Broadcast")
            scrollClick("Publish")
            waitText("Could not publish: Enter a title")
            type("Title", title)
            type("Message", "No water on the 3rd floor tomorrow.")
            scrolled(compose.onNode(isToggleable())).performClick()
            scrollClick("Publish")
            waitText("Announcement published")
            waitText(title)
        }
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        openMore("Announcements")
        clickBelow(title, "Acknowledge")
        listed("Acknowledged: $title")
        // What was read online is what shows offline.
        close()
        TestServer.down()
        try {
            start()
            openMore("Announcements")
            waitText("Offline · showing saved data")
            listed(title)
        } finally {
            TestServer.restart()
        }
    }

    // The seeded loans, and one loan's amortization schedule.
    @Test fun loanDetailShowsSchedule() {
        TestServer.signIn("jdelacruz")
        start()
        openMore("Loans")
        waitText("GSIS-MPL-10412", true)
        click("GSIS Multi-Purpose Loan · GSIS-MPL-10412")
        waitText("Loan schedule")
        waitText("Schedule")
        waitText("#1 ·", true)
    }

    // Programs and my training; enrolling moves a program into My training.
    @Test fun trainingEnrolment() {
        val title = "Records Audit ${System.nanoTime()}"
        synchronized(server.state) {
            server.state.more.programs += TrainingProgram(server.state.nextId(), title, "Seminar", "CSC", "City Hall", 50, totalHours = 8.0)
        }
        TestServer.signIn("jdelacruz")
        start()
        openMore("Training")
        listed("Road Safety Audit and Inspection")
        clickBelow(title, "Enroll")
        listed("Enrolled in $title")
        listed("My training")
        click("My training")
        listed("AutoCAD Civil 3D Fundamentals")
        listed(title)
    }

    // The seeded incident, and reporting one with the phone's location.
    @Test fun oshReport() {
        val what = "Tripped on a cable ${System.nanoTime()}"
        TestServer.signIn("jdelacruz")
        start()
        openMore("OSH")
        listed("Slipped on loose gravel", true)
        val app = TestServer.app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 14.5; longitude = 121.0; accuracy = 8f; time = System.currentTimeMillis() })
        click("Report")
        type("What happened", what)
        scrolled(compose.onNode(isToggleable())).performClick()
        scrollClick("Send report")
        waitText("Incident reported")
        listed(what)
        waitText("GPS 14.50000, 121.00000 (±8 m)")
    }

    // The sign-in's device and login history.
    @Test fun devicesAndLoginHistory() {
        TestServer.signIn("jdelacruz")
        start()
        openMore("Devices / login history")
        waitText("test-device")
        click("Login history")
        waitText("Signed in ·", true)
    }

    // The supervisor approves one leave and rejects another with a reason, rejects overtime
    // (no reason asked) and releases a certificate; the employee sees both leaves decided.
    @Test fun approvalsDecideTheEmployeesFilings() {
        val s = server.state
        // A year of its own, so a rerun's rows never share a summary with an earlier run's.
        val y = 2030 + (System.nanoTime() % 500).toInt()
        val (approved, rejected, overtime, cert) = synchronized(s) {
            val today = s.today().toString()
            listOf(
                LeaveApp(s.nextId(), 4, 1, "$y-01-04", "$y-01-04", 1.0, "Family trip", "Pending", filedDate = today).also { s.ess.leaves += it }.id,
                LeaveApp(s.nextId(), 4, 1, "$y-01-11", "$y-01-12", 2.0, "Fiesta", "Pending", filedDate = today).also { s.ess.leaves += it }.id,
                OtEntry(s.nextId(), 4, 12, today, "17:%02d".format(y % 60), "19:00", status = "Pending").also { s.ess.overtime += it }.id,
                CertRequest(s.nextId(), 4, 1, "Bank loan $y", "Pending", today).also { s.ess.certificates += it }.id,
            )
        }
        val used = synchronized(s) { s.leaveBalance(4, s.leaveTypes.first { it.id == 1 }).used }
        TestServer.signIn("jramos")
        start()
        openMore("Approvals")
        clickBelow("Vacation Leave: $y-01-04 to $y-01-04", "Approve")
        listed("Leave request #$approved approved")
        clickBelow("Vacation Leave: $y-01-11 to $y-01-12", "Reject")
        type("Reason", "Fiesta week is fully booked")
        click("Confirm")
        listed("Leave request #$rejected rejected")
        clickBelow("Overtime ${synchronized(s) { s.today() }} 17:%02d-19:00".format(y % 60), "Reject")
        listed("Overtime request #$overtime rejected")
        clickBelow("Certificate of Employment: Bank loan $y", "Release")
        listed("Certificate request #$cert released")
        synchronized(s) {
            assertEquals("Fiesta week is fully booked", s.ess.leaves.single { it.id == rejected }.remarks)
            assertEquals(used + 1.0, s.leaveBalance(4, s.leaveTypes.first { it.id == 1 }).used, 0.0)
        }

        close()
        TestServer.signIn("jdelacruz")
        start()
        openMore("My Requests / ESS")
        click("Leave")
        waitText("Approved · $y-01-04 → $y-01-04", true)
        waitText("Rejected · $y-01-11 → $y-01-12", true)
    }
}
