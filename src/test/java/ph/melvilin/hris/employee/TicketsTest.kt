/*
 * Exercises the Tickets tab for both sides: an employee filing, attaching, replying and
 * cancelling, and an HR user filtering the inbox, changing status and adding an internal note.
 * Setup goes through the real ApiClient via `TestServer.call`, or by editing the server's helpdesk
 * state under its lock. `ticket` reads the result back. Subjects carry `System.nanoTime()` so they
 * stay unique among tickets left by earlier tests on the same server. The last test stops and
 * restarts the server to check the offline queue.
 */
package ph.melvilin.hris.employee

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.CreateTicketRequest
import ph.melvilin.hris.server.Ticket
import ph.melvilin.hris.server.TicketFile
import java.time.Instant
import ph.melvilin.hris.server.helpdesk

/** The employee's tickets and the HR helpdesk inbox, from the Tickets tab. */
// A phone-sized screen: the ticket thread gets the height left under the form.
@Config(qualifiers = "w480dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TicketsTest : UiTest() {
    /**
     * Finds the first ticket with this subject under the server's lock, or null if there is none.
     */
    private fun ticket(subject: String): Ticket? =
        synchronized(TestServer.server.state) { TestServer.server.state.helpdesk.tickets.find { it.subject == subject } }

    @Test fun anEmployeeFilesATicketAttachesAFileRepliesOpensTheFileAndCancels() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        click("+")
        val subject = "Payslip missing ${System.nanoTime()}"
        type("Subject", subject)
        type("Description", "November payslip is not in ESS")
        click("Payroll")
        click("Urgent")
        click("Submit")
        // The status line shows status, category and priority, which confirms the chips chosen
        // above were sent.
        waitText("Open · Payroll · Urgent")
        click("Attach file")
        // Answers the picker the Attach file tap opened with a small text file.
        pickFile("payslip-note.txt", "No payslip for November".toByteArray())
        waitText("payslip-note.txt", substring = true)
        type("Reply", "Attached the note.")
        click("Send reply")
        waitText("Attached the note.")
        click("Cancel ticket")
        waitText("Ticket cancelled.")
        // Attachments still open after the ticket is cancelled and show the file's text.
        scrollClick("payslip-note.txt", substring = true)
        waitText("No payslip for November")
        val t = ticket(subject)!!
        assertEquals("Cancelled", t.status)
        assertEquals(listOf("payslip-note.txt"), t.attachments.map { it.fileName })
    }

    @Test fun hrChangesTheStatusAndRepliesInTheInboxAndTheEmployeeSeesBothButNotTheInternalNote() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        val subject = "Wrong leave credits ${System.nanoTime()}"
        // Files the ticket as jdelacruz through the API. The numeric category and priority are
        // checked later through the labels "Benefits · High".
        val id = TestServer.call { ApiClient.api.createTicket(CreateTicketRequest(subject, "VL shows 0", 6, 3)).id }
        val closedSubject = "Payroll question ${System.nanoTime()}"
        // A second ticket is cancelled at once, so the inbox's hide-closed filter has something to
        // hide.
        val closed = TestServer.call { ApiClient.api.createTicket(CreateTicketRequest(closedSubject, "Sorted", 2, 1)).id.also { ApiClient.api.cancelTicket(it) } }
        synchronized(TestServer.server.state) {
            // Puts the attachment straight into server state with a fresh id from the server,
            // bypassing the upload endpoint.
            ticket(subject)!!.attachments += TicketFile(TestServer.server.state.nextId(), "credits.txt", "text/plain", "VL 0 since March".toByteArray(), Instant.now())
        }
        TestServer.signIn("msantos")
        start()
        openTab("Tickets")
        openTab("HR inbox")
        waitText("#$id $subject")
        // Closed tickets are hidden until the toggle below shows them.
        assertFalse(has("#$closed $closedSubject"))
        compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        waitText("#$closed $closedSubject")
        compose.onNodeWithText("#$id $subject").performScrollTo().performClick()
        click("In progress")
        waitText("Status updated to In progress.")
        type("Reply", "We are recomputing your credits.")
        click("Send reply")
        waitText("We are recomputing your credits.")
        // Switches the reply to an internal note; the employee's view must not show the reply sent
        // after it.
        compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        type("Reply", "Check the 2023 carry-over first.")
        click("Send reply")
        waitText("Check the 2023 carry-over first.")
        // Scrolls the thread's list until the attachment row is in view before tapping it.
        listed("credits.txt", substring = true)
        click("credits.txt", substring = true)
        waitText("VL 0 since March")

        // Closes this activity and signs in as the employee, so the next launch shows the
        // employee's side.
        close()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        waitText(subject, substring = true)
        compose.onNodeWithText(subject, substring = true).performScrollTo().performClick()
        waitText("We are recomputing your credits.")
        // The status set by HR is shown as "InProgress", together with the labels of the
        // API-created ticket.
        assertTrue(has("InProgress · Benefits · High"))
        assertFalse(has("carry-over", substring = true))
    }

    @Test fun theCreateFormShowsTheServersRefusalAndQueuesATicketWhileTheServerIsDown() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        click("+")
        // 201 characters, one over the limit, so the refusal comes from the server's check.
        type("Subject", "x".repeat(201))
        type("Description", "Too long a subject")
        click("Submit")
        waitText("Subject is too long (200 characters at most)")

        val subject = "Aircon leak ${System.nanoTime()}"
        type("Subject", subject)
        // With the server stopped, submitting must queue the ticket locally. `finally` restarts
        // the server even if the wait fails.
        TestServer.down()
        try {
            click("Submit")
            waitText("No connection: the ticket is saved on this device and will be sent when the server is back.")
        } finally {
            TestServer.restart()
        }
        // The ticket must not have reached the server yet.
        assertEquals(null, ticket(subject))
        close()
        start()
        // A fresh launch sends the queued ticket; `settle` keeps the app's posted calls running
        // until the server has it.
        settle { ticket(subject) != null }
        openTab("Tickets")
        waitText(subject, substring = true)
    }
}
