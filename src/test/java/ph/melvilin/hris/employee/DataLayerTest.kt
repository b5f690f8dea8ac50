/*
 * Tests ApiClient and app.offline against TestServer, each starting from the app returned by
 * TestServer.fresh(). It covers the bearer token and the refresh-and-retry after a 401. It also
 * covers the cache fallback for reads and the queue of punches while the server is down, replayed
 * after restart. Server refusals must reach the user as the server's own message.
 */
package ph.melvilin.hris.employee

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.AttendancePunchRequest
import ph.melvilin.hris.employee.data.api.FaceLoginRequest
import ph.melvilin.hris.employee.data.api.userMessage
import retrofit2.HttpException

/** ApiClient's bearer and refresh handling and OfflineRepository's cache and queue, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = TestServer.up()
        /**
         * getValue throws if the test server has no face for this user.
         */
        val JUAN_FACE get() = TestServer.faces.getValue("jdelacruz")
        /**
         * The app argument is ignored; this signs in the default user through TestServer.
         */
        fun signIn(app: HrisApp) = TestServer.signIn()
    }

    @Test fun callsCarryTheBearerTokenAndA401IsRefreshedAndRetried() = runBlocking {
        val app = TestServer.fresh()
        // With no session stored the call carries no token and gets 401.
        val refused = runCatching { ApiClient.api.me() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())

        signIn(app)
        assertEquals("jdelacruz", ApiClient.api.me().username)
        val before = app.tokenStore.peekToken()

        // Once access tokens expire, me() still succeeds only if the client refreshed and retried.
        // The new access token must differ, and a refresh token must still be stored.
        TestServer.server.expireAccessTokens()
        assertEquals("jdelacruz", ApiClient.api.me().username)
        assertNotEquals(before, app.tokenStore.peekToken())
        assertNotEquals(null, app.tokenStore.peekRefreshToken())
    }

    @Test fun aFailedRefreshLeavesThe401() = runBlocking {
        val app = TestServer.fresh()
        signIn(app)
        // Logout revokes the refresh token, so the refresh attempt fails and the original 401
        // reaches the caller.
        ApiClient.api.logout(ph.melvilin.hris.employee.data.api.LogoutRequest(app.tokenStore.peekRefreshToken()!!))
        val e = runCatching { ApiClient.api.me() }.exceptionOrNull()
        assertEquals(401, (e as HttpException).code())
    }

    @Test fun readsFallBackToTheCacheAndQueuedWritesAreReplayedOnceTheServerIsBack() = runBlocking {
        val app = TestServer.fresh()
        signIn(app)
        // The online read is not cached and has no banner, and it fills the cache the offline read
        // returns.
        val online = app.offline.homeSummary()
        assertFalse(online.fromCache)
        assertEquals(null, online.offlineBanner)

        // finally restarts the server even when an assertion fails, so later tests have one.
        TestServer.down()
        try {
            val offline = app.offline.homeSummary()
            assertTrue(offline.fromCache)
            assertEquals(online.data, offline.data)
            assertEquals("Offline · showing saved data", offline.offlineBanner)
            assertNotNull(offline.syncedAtEpochMs)
            assertEquals("Cannot reach the HRIS server. Check your connection and try again.", offline.networkError)

            val punch = AttendancePunchRequest(1, JUAN_FACE, true, 14.676, 121.0437, 5.0, "test-device")
            // The third element of the result is not used here.
            val (sent, queued, _) = app.offline.punchOrQueue(punch)
            assertFalse(sent)
            assertTrue(queued)
            // The same login tapped twice while offline: the server takes the first and refuses the second.
            app.offline.punchOrQueue(punch)
            assertEquals(2, app.offline.pendingCount())
            // Flushing while down keeps both punches queued, with one network error each.
            val failed = app.offline.flushPendingMutations()
            assertEquals(List(2) { "Cannot reach the HRIS server. Check your connection and try again." }, failed.errors)
            assertEquals(2, failed.remaining)
        } finally {
            TestServer.restart()
        }

        val flush = app.offline.flushPendingMutations()
        // After restart the first punch logs in and the second is refused. The refused punch stays
        // in remaining with the server's own text as its error.
        assertEquals(1, flush.flushed)
        assertNotNull(ApiClient.api.attendanceToday().loginTime)
        assertEquals(1, flush.remaining)
        assertTrue(flush.errors.single().startsWith("You already logged in today"))
    }

    @Test fun aServerRefusalShowsItsOwnMessage() = runBlocking {
        val app = TestServer.fresh()
        val e = runCatching {
            // A face login the server refuses must give userMessage the server's text, not the
            // bare "HTTP code" fallback, and must store no token.
            ApiClient.api.faceLogin(FaceLoginRequest("jdelacruz", "SFJJU0ZBQzE=", true, "test-device"))
        }.exceptionOrNull()!!
        assertTrue(e is HttpException)
        assertNotEquals("HTTP ${(e as HttpException).code()}", userMessage(e))
        assertEquals(null, app.tokenStore.peekToken())
    }
}
