/*
 * Turns Firebase Cloud Messaging callbacks into app actions: a refreshed token is passed to
 * PushRegistrar on a background coroutine, and data messages are routed by their "type" field to
 * one of two notification builders. Incoming-call messages post a high-importance notification
 * whose full-screen intent hands the session id to MainActivity; announcement messages post a
 * default-importance notification asking MainActivity to open the announcements route. Each
 * builder creates its channel before posting and uses its numeric id both as the PendingIntent
 * request code and as an offset for the notification id. Messages of any other type are ignored.
 */
package ph.melvilin.hris.employee.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.MainActivity
import ph.melvilin.hris.employee.R

class HrisFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "HrisFcm"
        const val CHANNEL_INCOMING = "hris_incoming_calls"
        const val CHANNEL_ANNOUNCEMENTS = "hris_announcements"
        /**
         * The base is added to the id, so session 5 posts as 71005 and announcement 42 as 72042,
         * under different tags.
         */
        private const val NOTIFICATION_BASE = 71000
        private const val NOTIFICATION_ANNOUNCEMENT_BASE = 72000
    }

    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later launches; IO
     * suits network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        Log.i(TAG, "FCM token refreshed")
        val app = application as? HrisApp ?: return
        // Without a stored device id the new FCM token is not sent from here.
        val deviceId = app.tokenStore.peekDeviceId() ?: return
        // Registration happens only when the token store already holds a non-blank token.
        if (!app.tokenStore.peekToken().isNullOrBlank()) {
            scope.launch { PushRegistrar.registerIfPossible(deviceId, Build.MODEL, Build.VERSION.RELEASE, token) }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val type = message.data["type"]
        if (type == "incoming_call") {
            // A call message with a missing or non-integer sessionId is dropped with no
            // notification.
            val sessionId = message.data["sessionId"]?.toIntOrNull() ?: return
            showIncomingCallNotification(sessionId, message.data["callerName"] ?: "Incoming call")
            return
        }
        if (type == "announcement") {
            // A missing or non-numeric id becomes 0, which the builder maps to slot 1.
            val announcementId = message.data["announcementId"]?.toIntOrNull() ?: 0
            // Title prefers the data field, then the notification payload, then a fixed fallback.
            val title = message.data["title"] ?: message.notification?.title ?: "New announcement"
            val body = message.notification?.body ?: "Open Melvilin HRIS to read the announcement."
            showAnnouncementNotification(announcementId, title, body)
        }
    }

    private fun showIncomingCallNotification(sessionId: Int, callerName: String) {
        // The channel is created on every message; Android keeps an existing channel's user
        // settings when it is re-created.
        val nm = getSystemService(NotificationManager::class.java)!!
        val channel = NotificationChannel(
            CHANNEL_INCOMING,
            "Incoming calls",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Incoming voice call invites from Melvilin HRIS"
            setShowBadge(true)
        }
        nm.createNotificationChannel(channel)

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("incoming_session_id", sessionId)
            action = "ph.melvilin.hris.employee.INCOMING_CALL"
        }
        // Using sessionId as the request code gives each call its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes extras when a code is reused.
        val pi = PendingIntent.getActivity(
            this,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_INCOMING)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle("Incoming call")
            .setContentText(callerName)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setFullScreenIntent(pi, true)
            .build()

        // Reposting the same session replaces its notification instead of stacking a second one.
        nm.notify(CHANNEL_INCOMING, NOTIFICATION_BASE + sessionId, notification)
    }

    private fun showAnnouncementNotification(announcementId: Int, title: String, body: String) {
        val nm = getSystemService(NotificationManager::class.java)!!
        val channel = NotificationChannel(
            CHANNEL_ANNOUNCEMENTS,
            "Announcements",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = "HR announcements and memos from Melvilin HRIS"
            setShowBadge(true)
        }
        nm.createNotificationChannel(channel)

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = "ph.melvilin.hris.employee.OPEN_ROUTE"
            putExtra("open_route", "announcements")
        }
        // Ids of 0 or below share request code 72001, so such announcements reuse one
        // PendingIntent.
        val pi = PendingIntent.getActivity(
            this,
            NOTIFICATION_ANNOUNCEMENT_BASE + (if (announcementId > 0) announcementId else 1),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ANNOUNCEMENTS)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        // Same mapping as the request code, so announcement 0 and announcement 1 both post as
        // 72001 and replace each other.
        val id = NOTIFICATION_ANNOUNCEMENT_BASE + if (announcementId > 0) announcementId else 1
        nm.notify(CHANNEL_ANNOUNCEMENTS, id, notification)
    }
}
