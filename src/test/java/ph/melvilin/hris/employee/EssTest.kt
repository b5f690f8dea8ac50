/*
 * Drives each Employee Self-Service screen through Compose test rules under Robolectric, against a
 * test server whose shared state the tests read and seed directly. EssUiTest holds the helpers:
 * tap and tapNode wait for a node, scrolling a lazy list to it if needed, then click it and wait
 * for idle; enter replaces a labelled field's text; section signs in and walks from More into one
 * hub item. Each test picks or seeds data under a lock on that state, opens one section, provokes
 * a validation failure before the successful submission, and checks the confirmation and the
 * resulting rows, often ending in a rendered PDF.
 */
package ph.melvilin.hris.employee

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ph.melvilin.hris.server.CERT_TYPES
import ph.melvilin.hris.server.TravelOrder
import ph.melvilin.hris.server.ess
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

/** Taps, typing and the way into the ESS hub, shared by EssTest and FileViewerTest. */
abstract class EssUiTest : UiTest() {
    /**
     * Read on every access rather than captured; the same object is the monitor every test locks
     * before reading or seeding data.
     */
    val state get() = TestServer.server.state
    /**
     * The server's own date rather than the device's, so dates the tests pick match what the
     * server validates and lists.
     */
    val today get() = synchronized(state) { state.today() }
    /**
     * A suffix of at most five digits mixed into titles and purposes, so text lookups do not match
     * rows left by an earlier test or run.
     */
    val n = System.nanoTime() % 100_000

    /** Scrolls a lazy list to [m] when it is not composed yet; true once it shows. */
    private fun shows(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() ||
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(m) }.isSuccess &&
        compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    /**
     * Requires a click action as well as the text, so a label that also appears as plain text is
     * not picked; sub switches to substring matching.
     */
    fun tap(text: String, sub: Boolean = false) = tapNode(hasText(text, sub) and hasClickAction())

    /**
     * Waits up to 20 seconds for shows to find m, clicks the first match after trying to scroll it
     * into view, and ignores the scroll failure when no scrollable parent exists.
     */
    fun tapNode(m: SemanticsMatcher) {
        compose.waitUntil(20_000) { shows(m) }
        compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        // Lets the navigation or request started by the click settle before the caller's next
        // step.
        compose.waitForIdle()
    }

    /**
     * Unlike tap it does not wait, so callers put a tap or waitText before it; replacement rather
     * than input means an empty value clears the field, which the PDS test relies on.
     */
    fun enter(label: String, value: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(label)).onFirst().apply { runCatching { performScrollTo() } }
            .performTextReplacement(value)

    /**
     * Substring matching by default; callers take it before and after a submission to see exactly
     * one new row.
     */
    fun count(text: String, sub: Boolean = true) = compose.onAllNodesWithText(text, sub).fetchSemanticsNodes().size

    /** Signed in, More → My Requests / ESS → [item] of the hub. */
    fun section(item: String) = run {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        // Waiting for the hub title ensures its item list has loaded before item is tapped; also
        // hands start's result back to the caller.
        start().also {
            tap("More")
            tap("My Requests / ESS")
            waitText("Employee Self-Service")
            tap(item)
        }
    }

    /**
     * The viewer's page caption appears only once a PDF has been fetched and rendered.
     */
    fun pdfShows() = waitText("Page 1 of", substring = true)
}

/** Each ESS section from the More menu's hub, signed in as jdelacruz (employee 4). */
@RunWith(RobolectricTestRunner::class)
class EssTest : EssUiTest() {
    @Test fun leaveFilesHalfDayCancelsAndOpensPdfs() {
        // The first weekday after today that is not a holiday and not inside a pending or approved
        // leave of employee 4. Dates are ISO strings, which sort like dates, so the string range
        // works as a date range: a Friday today skips Saturday and Sunday and tries Monday.
        val day = synchronized(state) {
            generateSequence(today.plusDays(1)) { it.plusDays(1) }.first { d ->
                d.dayOfWeek !in setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY) && state.holiday(d) == null &&
                    state.ess.leaves.none { it.employeeId == 4 && it.status in setOf("Pending", "Approved") && "$d" in it.dateFrom..it.dateTo }
            }.toString()
        }
        section("Leave")
        waitText("Vacation Leave")
        tap("+ File a leave request")
        enter("From (YYYY-MM-DD)", day)
        enter("To (YYYY-MM-DD)", day)
        // The first toggleable node is the half-day switch, as the later "0.5 day(s)" line shows.
        tapNode(isToggleable())
        tap("Submit")
        // Submitting without a reason must be refused before the valid filing.
        waitText("Filing failed: Please give a reason for your leave")
        enter("Reason", "Dental appointment")
        tap("Submit")
        waitText("Leave request filed.")
        waitText("Pending · $day → $day · 0.5 day(s)")
        tap("Cancel request")
        waitText("Leave request cancelled.")
        waitText("Cancelled · $day → $day · 0.5 day(s)")
        // The form PDF stays available on the cancelled request.
        tap("Form PDF")
        pdfShows()
        tap("Back")
        tap("Leave")
        // Substring match, since the button's text is longer than this label.
        tap("Generate printable Leave Card", sub = true)
        pdfShows()
    }

    // A phone's height: Home does not scroll, and on the default 470dp its DTR button gets no room.
    @Config(qualifiers = "h891dp")
    @Test fun dtrFromHomeByMonth() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        tap("View DTR / history")
        waitText("My DTR")
        // The current month's rows first, so the tap does not race its load.
        waitText("${YearMonth.from(LocalDate.now())}-", substring = true)
        // YearMonth prints as yyyy-MM, so "$last-" matches the day rows of the previous month once
        // Previous has loaded them.
        val last = YearMonth.from(LocalDate.now()).minusMonths(1)
        tapNode(hasContentDescription("Previous"))
        waitText("$last")
        waitText("$last-", substring = true)
    }

    @Test fun payslipOpensAsPdf() {
        section("Payslips")
        // The previous month relative to the server's date.
        tap("Payslip ${YearMonth.from(today).minusMonths(1)}")
        pdfShows()
    }

    @Test fun certificateRequestAndInstantPdfs() {
        val (code, label) = synchronized(state) {
            // The first of the six certificate types with no pending request for employee 4; first
            // throws if all six are pending. The list maps a type number to its button label at
            // index free - 1.
            val free = (1..6).first { t -> state.ess.certificates.none { it.employeeId == 4 && it.type == t && it.status == "Pending" } }
            free to listOf("Employment", "Service Record", "Leave Credits", "Compensation", "No Admin Case", "No Pending Obligation")[free - 1]
        }
        section("HR Forms / Certificates")
        waitText("Certificate of Employment")
        tap(label)
        tap("Submit request")
        waitText("Failed: Please state the purpose of the request")
        // Exact-text count of rows of that type before filing, so the wait below sees exactly one
        // more.
        val before = count(CERT_TYPES.getValue(code), sub = false)
        enter("Purpose", "Scholarship application")
        tap("Submit request")
        waitText("Request submitted.")
        compose.waitUntil(10_000) { count(CERT_TYPES.getValue(code), sub = false) == before + 1 }
        // Service record and COE open a PDF at once, with no request filed.
        tap("Service record")
        pdfShows()
        tap("Back")
        tap("HR Forms / Certificates")
        tap("COE (purpose below)")
        pdfShows()
    }

    @Test fun overtimeFiledWithinAuthority() {
        val day = synchronized(state) {
            // The first day after today without an overtime entry of employee 4.
            generateSequence(today.plusDays(1)) { it.plusDays(1) }.first { d -> state.ess.overtime.none { it.employeeId == 4 && it.date == "$d" } }.toString()
        }
        section("Overtime (OT)")
        waitText("OTA-2026-031")
        tap("OTA-2026-031")
        enter("Date (YYYY-MM-DD)", day)
        // An end of 16:00 is refused with the end-after-start message; 19:30 below is accepted.
        enter("Time to (HH:MM)", "16:00")
        tap("Submit")
        waitText("File failed: The end time must be after the start time")
        enter("Time to (HH:MM)", "19:30")
        tap("Submit")
        waitText("Overtime filed.")
        waitText("$day · ", substring = true)
    }

    @Test fun travelFiledThenItineraryAndExpenseReport() {
        val done = synchronized(state) {
            // Seeds an approved order dated five to four days back, directly in state, so the
            // section shows it with itinerary and expense actions; its id comes from nextId.
            TravelOrder(state.nextId(), 4, "TO-T-$n", "Seminar $n", "Tuguegarao", "${today.minusDays(5)}", "${today.minusDays(4)}",
                true, 900.0, status = "Approved").also { state.ess.travel += it }
        }
        section("Travel Orders")
        // Waits for the seeded list so the purpose field is on screen.
        waitText("Site inspection", substring = true)
        enter("Purpose", "Coordination $n")
        tap("File travel")
        waitText("Travel order submitted.")
        waitText("Coordination $n — Pending", substring = true)
        tap("Seminar $n", sub = true)
        waitText("Travel order #${done.id}")
        enter("Date", done.dateFrom)
        enter("Place", "Provincial Capitol")
        enter("Expense (optional)", "250")
        tapNode(hasText("Add itinerary") and hasClickAction())
        waitText("Itinerary added.")
        waitText("${done.dateFrom} · Provincial Capitol")
        enter("Total amount", "250")
        tap("Submit expense report")
        waitText("Expense report submitted.")
        // The total is shown with the peso sign and two decimals.
        waitText("Submitted · Total ₱250.00", substring = true)
    }

    @Test fun grievanceFiled() {
        section("Grievances")
        // Waiting for a seeded grievance shows the form and list have loaded before the category
        // is chosen.
        waitText("GRV-2026-0003 · Physical work environment")
        tap("Other")
        enter("Description", "Parking $n is flooded")
        tap("Submit")
        waitText("Grievance filed.")
        waitText("Parking $n is flooded", substring = true)
    }

    @Test fun documentUploadedAndOpened() {
        section("Documents")
        tap("PRC License - Civil Engineer")
        tap("View File")
        pdfShows()
        tap("Back")
        tap("Documents")
        tap("Upload document")
        enter("Title *", "Notes $n")
        enter("Description *", "Seminar")
        waitText("Training Certificate")
        tap("Choose files")
        // Supplies a text file through the file picker; the text it later shows proves the
        // uploaded bytes were stored and served back.
        pickFile("notes$n.txt", "Seminar notes $n".toByteArray())
        waitText("1 file(s) chosen")
        tap("Submit")
        tap("Notes $n")
        waitText("notes$n.txt")
        tap("View File")
        waitText("Seminar notes $n")
    }

    @Test fun pdsEditedAndEmptyMotherRefused() {
        section("PDS (upload)")
        waitText("PDS #202")
        tapNode(hasContentDescription("Open PDS"))
        waitText("PDS → v2")
        enter("Spouse", "Carmela $n")
        tap("Save family names")
        waitText("Saved")
        // Checks the saved spouse name in server state, not only the on-screen confirmation.
        assertEquals("Carmela $n", synchronized(state) { state.ess.pds.first { it.id == 202 }.spouse })
        // An emptied mother field must be refused on save.
        enter("Mother", "")
        tap("Save family names")
        waitText("Mother's name cannot be empty")
    }

    @Test fun ipcrDraftSubmitted() {
        // Set to Draft before the section opens so the Submit IPCR action is offered.
        synchronized(state) { state.ess.performance.first { it.id == 214 }.status = "Draft" }
        section("IPCR")
        waitText("IPCR · Rated · Rating 4.62 · Outstanding")
        tap("Submit IPCR")
        waitText("IPCR submitted.")
        waitText("IPCR · Submitted")
    }

    @Test fun careerRecords() {
        section("Career progression")
        tap("Awards")
        waitText("PRAISE - Outstanding Technical Employee", substring = true)
        tap("Back")
        tap("IDP")
        tap("IDP 2026", sub = true)
        waitText("Project cost estimation")
        // Two Backs: one leaves the plan detail, one the IDP list.
        tap("Back"); tap("Back")
        tap("Step increments")
        waitText("Granted", substring = true)
        tap("Back")
        tap("Admin cases")
        waitText("AC-2022-004", substring = true)
        tap("Back")
        tap("Loyalty")
        waitText("No records")
    }

    @Test fun monetizationFiledWithinYearlyCap() {
        section("Monetization")
        waitText("VL: balance", substring = true)
        // Taken before filing so the wait at the end sees exactly one more row.
        val before = count("Vacation Leave · 1.0 day(s)")
        // Eleven days exceed the yearly cap of 10 named in the refusal.
        enter("Days", "11")
        tap("Submit")
        waitText("Submit failed: At most 10 days", substring = true)
        enter("Days", "1")
        tap("Submit")
        waitText("Monetization request filed.")
        compose.waitUntil(10_000) { count("Vacation Leave · 1.0 day(s)") == before + 1 }
    }

    @Test fun scheduleAndHolidays() {
        section("Schedule")
        waitText("Regular 8:00-17:00 · REG")
        waitText("New Year's Day")
    }

    @Test fun idCardFromMoreAndProfile() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        tap("More")
        tap("Digital ID card")
        // The ID card is reached both from More and from Profile; each path must show the employee
        // number.
        waitText("Juan M. Dela Cruz")
        waitText("Employee No. 2018-0047")
        // A line that begins with the employee number after a fixed prefix.
        waitText("HRIS-ID|2018-0047|", substring = true)
        tapNode(hasContentDescription("Back"))
        tap("More")
        tap("Profile / sign out")
        tap("Digital ID card")
        waitText("Employee No. 2018-0047")
    }
}
