package ph.melvilin.hris.employee

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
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

/** Jobs 31 and 32: the employee's tickets and the HR helpdesk inbox, from the Tickets tab. */
// A phone-sized screen: the ticket thread gets the height left under the form.
@Config(qualifiers = "w480dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class TicketsTest : UiTest() {
    private fun ticket(subject: String): Ticket? =
        synchronized(TestServer.server.state) { TestServer.server.state.helpdesk.tickets.find { it.subject == subject } }

    @Test fun anEmployeeFilesATicketAttachesAFileRepliesOpensTheFileAndCancels() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        click("+")
        val subject = "Payslip missing ${System.nanoTime()}"
        typeInto("Subject", subject)
        typeInto("Description", "November payslip is not in ESS")
        click("Payroll")
        click("Urgent")
        click("Submit")
        see("Open · Payroll · Urgent")
        click("Attach file")
        pickFile("payslip-note.txt", "No payslip for November".toByteArray())
        see("payslip-note.txt", substring = true)
        typeInto("Reply", "Attached the note.")
        click("Send reply")
        see("Attached the note.")
        click("Cancel ticket")
        see("Ticket cancelled.")
        scrollClick("payslip-note.txt", substring = true)
        see("No payslip for November")
        val t = ticket(subject)!!
        assertEquals("Cancelled", t.status)
        assertEquals(listOf("payslip-note.txt"), t.attachments.map { it.fileName })
    }

    @Test fun hrChangesTheStatusAndRepliesInTheInboxAndTheEmployeeSeesBothButNotTheInternalNote() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        val subject = "Wrong leave credits ${System.nanoTime()}"
        val id = TestServer.call { ApiClient.api.createTicket(CreateTicketRequest(subject, "VL shows 0", 6, 3)).id }
        val closedSubject = "Payroll question ${System.nanoTime()}"
        val closed = TestServer.call { ApiClient.api.createTicket(CreateTicketRequest(closedSubject, "Sorted", 2, 1)).id.also { ApiClient.api.cancelTicket(it) } }
        synchronized(TestServer.server.state) {
            ticket(subject)!!.attachments += TicketFile(TestServer.server.state.nextId(), "credits.txt", "text/plain", "VL 0 since March".toByteArray(), Instant.now())
        }
        TestServer.signIn("msantos")
        start()
        openTab("Tickets")
        openTab("HR inbox")
        see("#$id $subject")
        assertFalse(has("#$closed $closedSubject"))
        compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        see("#$closed $closedSubject")
        compose.onNodeWithText("#$id $subject").performScrollTo().performClick()
        click("In progress")
        see("Status updated to In progress.")
        typeInto("Reply", "We are recomputing your credits.")
        click("Send reply")
        see("We are recomputing your credits.")
        compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        typeInto("Reply", "Check the 2023 carry-over first.")
        click("Send reply")
        see("Check the 2023 carry-over first.")
        listed("credits.txt", substring = true)
        click("credits.txt", substring = true)
        see("VL 0 since March")

        close()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        see(subject, substring = true)
        compose.onNodeWithText(subject, substring = true).performScrollTo().performClick()
        see("We are recomputing your credits.")
        assertTrue(has("InProgress · Benefits · High"))
        assertFalse(has("carry-over", substring = true))
    }

    @Test fun theCreateFormShowsTheServersRefusalAndQueuesATicketWhileTheServerIsDown() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        openTab("Tickets")
        click("+")
        typeInto("Subject", "x".repeat(201))
        typeInto("Description", "Too long a subject")
        click("Submit")
        see("Subject is too long (200 characters at most)")

        val subject = "Aircon leak ${System.nanoTime()}"
        typeInto("Subject", subject)
        TestServer.down()
        try {
            click("Submit")
            see("No connection: the ticket is saved on this device and will be sent when the server is back.")
        } finally {
            TestServer.restart()
        }
        assertEquals(null, ticket(subject))
        close()
        start()
        compose.waitUntil(20_000) { compose.waitForIdle(); ticket(subject) != null }
        openTab("Tickets")
        see(subject, substring = true)
    }
}

/** Replaces the text of the field labelled [label] (an extension, so UiTest's own helpers never clash). */
private fun UiTest.typeInto(label: String, text: String) {
    see(label)
    compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
}

/**
 * Waits for [text]; on a timeout prints the screen. A measure pass that collides with one the app
 * started from OkHttp's thread (the test rule resumes screen coroutines there) is retried.
 */
private fun UiTest.see(text: String, substring: Boolean = false) = try {
    compose.waitUntil(20_000) { runCatching { has(text, substring) }.getOrDefault(false) }
} catch (e: Throwable) {
    runCatching { println("SCREEN waiting for $text:\n" + compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE)) }
    throw e
}
