/*
 * Tests push messages, notification taps, deep links and push-token registration. `deliver` calls
 * the messaging service's handler directly with a built RemoteMessage, and the shadow
 * NotificationManager's list shows what was posted. `opens` recovers a notification's tap intent
 * so `start` can replay it as the launch. `newIntent` feeds later intents into the running
 * activity. Each test starts from `TestServer.fresh()`, so no token or ringing call is carried
 * over.
 */
package ph.melvilin.hris.employee

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.melvilin.hris.employee.push.HrisFirebaseMessagingService

/** Deep links, and push: notifications that open the app there, and token registration. */
@RunWith(RobolectricTestRunner::class)
class PushAndLinksTest : UiTest() {
    /**
     * Builds and creates a new service instance on each call, so no state is shared between
     * deliveries.
     */
    private fun service() = Robolectric.buildService(HrisFirebaseMessagingService::class.java).create().get()

    /**
     * Each pair becomes one data entry of the message, as FCM data payloads arrive.
     */
    private fun deliver(vararg data: Pair<String, String>) =
        service().onMessageReceived(RemoteMessage.Builder("hris@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }.build())

    /**
     * Reads the shadow's list of every notification the app has posted.
     */
    private val notifications get() = shadowOf(TestServer.app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The intent the notification's tap sends (without the task flags, which ActivityScenario sets itself). */
    private fun Notification.opens(): Intent = Intent(shadowOf(contentIntent).savedIntent).setFlags(0)

    /**
     * Hands [intent] to the running activity as the system does for a singleTop activity. The launch
     * intent is put back afterwards: ActivityScenario tracks its activity by that intent.
     */
    private fun ActivityScenario<MainActivity>.newIntent(intent: Intent) = onActivity { a ->
        val launched = a.intent
        // `onNewIntent` is protected, so it is called reflectively, as the system would for a
        // singleTop activity already on top.
        MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(a, intent)
        // Restores the launch intent, since `onNewIntent` may have replaced it and
        // ActivityScenario finds its activity by that intent.
        a.intent = launched
    }

    /**
     * The second message lacks a sessionId. `single()` then proves that it posted nothing and only
     * the first produced a notification.
     */
    @Test fun anIncomingCallMessageNotifiesAndOpensTheCall() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        val call = HomeTest.ringingCall(fromUserId = 103, toUserId = 104)
        deliver("type" to "incoming_call", "sessionId" to "$call", "callerName" to "Jose Ramos")
        deliver("type" to "incoming_call", "callerName" to "no session id")
        val n = notifications.single()
        // A call-category notification with a full-screen intent is what lets the call show over
        // the lock screen.
        assertEquals(Notification.CATEGORY_CALL, n.category)
        assertNotNull(n.fullScreenIntent)
        // Launches the app with exactly the intent the notification tap would send.
        start(n.opens())
        waitText("Incoming call")
        waitText("Call ringing")
    }

    @Test fun anAnnouncementMessageOpensAnnouncements() {
        TestServer.fresh()
        // A call and an announcement whose ids once mapped to one notification slot both stay.
        deliver("type" to "incoming_call", "sessionId" to "1005", "callerName" to "Jose Ramos")
        deliver("type" to "announcement", "announcementId" to "5", "title" to "Flag ceremony")
        // Both messages must leave their own notification; the count is 2, not 1.
        assertEquals(2, notifications.size)
        val n = notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Flag ceremony" }
        // Signed out: the route waits for the face sign-in, then opens.
        shadowOf(TestServer.app).grantPermissions(android.Manifest.permission.CAMERA)
        // No sign-in happened in this test, so the route is held until the face sign-in below
        // completes.
        start(n.opens())
        type("Username", "jdelacruz")
        waitText("All set — you can sign in")
        scrollClick("Sign in with face")
        waitText("Announcements")
        waitText("Acknowledge", substring = true)
    }

    @Test fun callLinksAndTrayExtrasOpenTheCallAndABlankOpenRouteOpensAnnouncements() {
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        val first = HomeTest.ringingCall(fromUserId = 103, toUserId = 104)
        // The `setClass` call makes the VIEW intent target MainActivity directly, so no intent
        // resolution is needed in the test.
        val scenario = start(Intent(Intent.ACTION_VIEW, Uri.parse("hris://call/$first")).setClass(TestServer.app, MainActivity::class.java))
        waitText("Call ringing")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Back from the call returns to Home, which is the state the next intent is delivered
        // into.
        waitText("Welcome, Juan")
        // Opened from the system tray, the message's data arrive as plain String extras.
        val second = HomeTest.ringingCall(fromUserId = 101, toUserId = 104)
        scenario.newIntent(Intent(TestServer.app, MainActivity::class.java).putExtra("type", "incoming_call").putExtra("sessionId", "$second"))
        waitText("Call ringing")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText("Welcome, Juan")
        // An empty route value still opens Announcements rather than being ignored.
        scenario.newIntent(Intent(MainActivity.ACTION_OPEN_ROUTE).putExtra(MainActivity.EXTRA_OPEN_ROUTE, ""))
        waitText("Announcements")
    }

    /**
     * A token that arrives while signed out must not reach the server; one that arrives after
     * sign-in must.
     */
    @Test fun aNewTokenIsRegisteredOnlyOnceSignedIn() {
        TestServer.fresh()
        service().onNewToken("token-signed-out")
        TestServer.signIn("jdelacruz")
        service().onNewToken("token-signed-in")
        val s = TestServer.server.state
        // Registration happens asynchronously, so the test waits, letting posted calls run, until
        // the server has the token.
        settle(10_000) { synchronized(s) { s.devices.any { it.pushToken == "token-signed-in" } } }
        synchronized(s) {
            // "test-device" is the device id `TestServer.signIn` used, so the token must be
            // attached to that existing device row rather than a new one.
            val d = s.devices.single { it.accountId == 104 && it.deviceId == "test-device" }
            assertEquals("token-signed-in", d.pushToken)
            assertTrue(s.devices.none { it.pushToken == "token-signed-out" })
        }
    }
}
