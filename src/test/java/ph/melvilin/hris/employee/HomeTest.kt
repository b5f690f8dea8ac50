/*
 * Checks the main screen against the test server: Home's welcome, today's summary, approval count
 * and incoming-call entry; the bell's counts; Directory search and calling; each More row opening
 * its screen; and sign-out clearing tokens on device and server. Expected values are fetched
 * through the API or seeded under the state lock before start, so the screen is compared with what
 * the server reports.
 */
package ph.melvilin.hris.employee

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.server.Account
import ph.melvilin.hris.server.CallSession
import ph.melvilin.hris.server.STATUS_PENDING
import retrofit2.HttpException

/** The main screen's Home tab, bell, Directory and More menu; and signing out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1300dp")
class HomeTest : UiTest() {
    companion object {
        /** A call from [fromUserId] ringing for [toUserId], made on the server. */
        fun ringingCall(fromUserId: Int, toUserId: Int): Int = TestServer.server.state.let { s ->
            synchronized(s) { s.nextId().also { s.calls += CallSession(it, "call-$it", "voice", "ringing", false, fromUserId, listOf(toUserId), s.clock.instant()) } }
        }
    }

    /**
     * onNode needs exactly one clickable match, so a label used twice fails here.
     */
    private fun tab(label: String) {
        compose.onNode(hasText(label) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    @Test fun homeShowsWelcomeTodayRingingCallsAndApprovals() {
        TestServer.fresh()
        // HR, with a self-registration waiting: the count is what the approvals list holds.
        val s = TestServer.server.state
        // A pending account with a fresh username, so an approvals count that includes account
        // approvals has one to show.
        synchronized(s) { s.accounts += Account(s.nextId(), 6, "pending${s.nextId()}", "-", status = STATUS_PENDING) }
        TestServer.signIn("msantos")
        // The expected count is the sum of the five inbox lists, with a null list counted as zero.
        val approvals = TestServer.call { ApiClient.api.approvalsInbox().run { listOf(leave, overtime, travel, certificate, certificates).sumOf { it.orEmpty().size } } }
        val call = ringingCall(fromUserId = 103, toUserId = 101)
        start()
        waitText("Welcome, Maria")
        assertTrue(has("Today at a glance"))
        waitText("Leave · VL ", substring = true)
        waitText("Hours worked", substring = true)
        waitText("Pending approvals: $approvals — tap to review")
        scrollClick("Join call #$call (incoming)")
        waitText("Incoming call")
        waitText("Call ringing")
    }

    @Test fun theBellListsTheCountsAndOpensAnnouncements() {
        TestServer.fresh()
        TestServer.signIn("jramos")
        val sum = TestServer.call { ApiClient.api.homeSummary() }
        start()
        waitText("Welcome, Jose")
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitText("Open announcements")
        // pendingApprovalsCount may be null, and null is treated as zero both in the text and the
        // count.
        val lines = listOf("New announcements: ${sum.unreadAnnouncements}" to sum.unreadAnnouncements,
            "Open tickets: ${sum.openTicketCount}" to sum.openTicketCount,
            "Pending approvals: ${sum.pendingApprovalsCount ?: 0}" to (sum.pendingApprovalsCount ?: 0))
        // Each line must show exactly when its count is above zero.
        lines.forEach { (line, n) -> assertEquals(line, n > 0, has(line)) }
        // The caught-up message shows only when all three counts are zero.
        assertEquals(lines.all { it.second == 0 }, has("You're all caught up."))
        click("Open announcements")
        waitText("Announcements")
    }

    @Test fun directorySearchFindsAColleagueAndCallsThem() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        waitText("Welcome, Juan")
        tab("Directory")
        waitText("Search people / roster")
        compose.onNodeWithText("Search people / roster").performTextInput("Ramos")
        waitText("Jose Ramos")
        // Waits until the filter has removed other people, so a single Call button remains for
        // onNode.
        compose.waitUntil(10_000) { !has("Maria Santos") }
        compose.onNodeWithContentDescription("Call").performClick()
        waitText("Voice call")
        waitText("Call ready — tap Connect to join.")
        val s = TestServer.server.state
        // The call must be on the server, ringing, from the caller to the one colleague.
        synchronized(s) { assertTrue(s.calls.any { it.initiatedByUserId == 104 && it.participantUserIds == listOf(103) && it.status == "ringing" }) }
    }

    @Test fun theMoreMenuOpensEveryScreen() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        val scenario = start()
        waitText("Welcome, Juan")
        tab("More")
        listOf("Profile / sign out" to "Profile", "Digital ID card" to "Digital ID", "My Requests / ESS" to "Employee Self-Service",
            "Announcements" to "Announcements", "SALN" to "SALN", "Loans" to "Loans", "Training" to "Training", "OSH" to "OSH incidents",
            "Tickets" to "Tickets", "Devices / login history" to "Devices / login history", "Approvals" to "Approvals",
        ).forEach { (row, title) ->
            compose.waitUntil(20_000) { has("›") || has("Welcome, Juan") }
            // Back from a screen may land on Home rather than the menu, so the More tab is
            // reopened then.
            if (!has("›")) tab("More")
            // The row must sit in a scrollable list, which keeps the bottom bar's identically
            // named tab from matching.
            compose.onNode(hasText(row) and hasClickAction() and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()
            // The menu's "›" marks leave with the menu; the screen's own title stays.
            compose.waitUntil(20_000) { !has("›") && has(title) }
            // System back, so each screen's return path is exercised.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        }
        compose.waitUntil(20_000) { has("›") || has("Welcome, Juan") }
    }

    /** Signing out through the More menu ends the session on the device and on the server. */
    @Test fun signingOutClearsTheSession() {
        val app = TestServer.fresh()
        TestServer.signIn("jdelacruz")
        start()
        waitText("Welcome, Juan")
        tab("More")
        click("Profile / sign out")
        waitText("Sign out")
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        waitText("Sign in with face")
        // Both tokens must be gone from the device store.
        assertNull(app.tokenStore.peekToken())
        assertNull(app.tokenStore.peekRefreshToken())
        // A call made after sign-out must fail with 401, so the session ended on the server too.
        val e = runCatching { TestServer.call { ApiClient.api.me() } }.exceptionOrNull()
        assertEquals(401, (e as HttpException).code())
    }
}
