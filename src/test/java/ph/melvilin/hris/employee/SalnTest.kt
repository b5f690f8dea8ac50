/*
 * Walks a SALN (the app's statement screen) from creation to submission against the test server.
 * Before each test any session is cleared; the test then picks a year the server has no statement
 * for. It first shows the server's duplicate-year refusal, then creates the statement and adds
 * entries in each section, with one deletion. After saving and submitting, the form must become
 * read-only.
 */
package ph.melvilin.hris.employee

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.melvilin.hris.server.more

/** A SALN is created, filled in section by section, saved and submitted, then read-only. */
@RunWith(RobolectricTestRunner::class)
class SalnTest : UiTest() {
    /**
     * Runs before each test: clears any token and offline data, and ends calls still ringing.
     */
    @Before fun fresh() { TestServer.fresh() }

    @Test fun createFillSubmit() {
        // A year with no statement yet (the server refuses a second one for the same year).
        val year = synchronized(TestServer.server.state) {
            (2000..2020).first { y -> TestServer.server.state.more.salns.none { it.employeeId == 4 && it.year == y } }
        }
        TestServer.signIn("jdelacruz")
        start()
        openMore("SALN")
        click("New SALN")
        // The form starts at last year, which jdelacruz already filed: the server's refusal is shown.
        scrollClick("Create")
        waitText("You already have a SALN for", true)
        type("Year", "$year")
        scrollClick("Create")
        waitText("SALN for $year created")
        // New statements may sit below the fold of the list, so the list is scrolled to the entry
        // before it is tapped.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("SALN $year"))
        click("SALN $year")
        // The as-of date is the year's 31 December, e.g. year 2003 gives "as of 2003-12-31".
        waitText("Draft · as of $year-12-31")

        type("Description", "Residential lot")
        type("Exact location", "Lot 7, Poblacion")
        type("Acquisition cost", "250000")
        scrollClick("Add asset")
        waitText("Real property · Residential lot")
        scrollClick("Liabilities")
        type("Nature", "Car loan")
        type("Outstanding balance", "80000")
        scrollClick("Add liability")
        // Waits for the empty-section placeholder to disappear, which shows the liability was
        // added and listed.
        compose.waitUntil(20_000) { !has("No liabilities.") }
        scrollClick("Business")
        type("Name of the business entity", "Sari-sari store")
        scrollClick("Add business interest")
        compose.waitUntil(20_000) { !has("No business interests.") }
        scrollClick("Relatives")
        type("Name", "Rosa Dela Cruz")
        scrollClick("Add relative")
        compose.waitUntil(20_000) { !has("No relatives in government service.") }
        // Deletes the first Delete button on screen, the relative just added. The placeholder must
        // then return.
        scrolled(compose.onAllNodesWithContentDescription("Delete").onFirst()).performClick()
        waitText("No relatives in government service.")

        type("Remarks", "Filed on time")
        scrollClick("Save")
        waitText("Saved")
        // Submit is enabled only some time after the save, so the test waits for an enabled node
        // rather than tapping at once.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Submit") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        scrollClick("Submit")
        waitText("This statement has been submitted and can no longer be edited.")
        waitText("Remarks: Filed on time")
        // Once submitted, neither Save nor the add buttons may be offered.
        assertFalse(has("Save") || has("Add relative"))
    }
}
