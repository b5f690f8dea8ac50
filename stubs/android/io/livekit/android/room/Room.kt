// Stand-in for LiveKit's Room (see io/livekit/android/LiveKit.kt). It talks to the HRIS server
// replacement's room endpoint: GET {url}?token= joins and polls ({identity, participants[{sid,
// identity}], ended}); POST {url}/leave?token= leaves. Changes between polls become room events.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class Participant(val sid: String, val identity: String?)

class Track(val kind: String)

class LocalParticipant {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set

    /**
     * Only records the flag: unlike LiveKit, which captures and publishes a microphone or camera
     * track here, nothing is captured or sent.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean) { isMicrophoneEnabled = enabled }
    suspend fun setCameraEnabled(enabled: Boolean) { isCameraEnabled = enabled }
}

class Room internal constructor(private val context: Context) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED }

    var state: State = State.DISCONNECTED
        private set
    val events = EventListenable()
    val localParticipant = LocalParticipant()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var roomUrl = ""
    private var token = ""
    private var others = emptyMap<String, Participant>()

    /** A refused token raises FailedToConnect and throws. */
    suspend fun connect(url: String, token: String) {
        state = State.CONNECTING
        roomUrl = url
        this.token = token
        val first = try {
            withContext(Dispatchers.IO) { request("GET", "") }
        } catch (e: Exception) {
            state = State.DISCONNECTED
            withContext(Dispatchers.Main) { events.flow.emit(RoomEvent.FailedToConnect(this@Room, e)) }
            throw e
        }
        state = State.CONNECTED
        // Events are raised on the main thread, where the app's screens read them.
        withContext(Dispatchers.Main) {
            events.flow.emit(RoomEvent.Connected(this@Room))
            apply(first)
        }
        scope.launch {
            while (state == State.CONNECTED) {
                delay(POLL_MS)
                runCatching { request("GET", "") }.onSuccess { withContext(Dispatchers.Main) { apply(it) } }
            }
        }
    }

    private suspend fun apply(room: JSONObject) {
        val list = room.optJSONArray("participants")
        val now = (0 until (list?.length() ?: 0)).map { list!!.getJSONObject(it) }
            .associate { it.getString("sid") to Participant(it.getString("sid"), it.optString("identity", null)) }
        now.filterKeys { it !in others }.values.forEach { events.flow.emit(RoomEvent.ParticipantConnected(this, it)) }
        others.filterKeys { it !in now }.values.forEach { events.flow.emit(RoomEvent.ParticipantDisconnected(this, it)) }
        others = now
        if (room.optBoolean("ended") && state == State.CONNECTED) {
            state = State.DISCONNECTED
            events.flow.emit(RoomEvent.Disconnected(this))
        }
    }

    private fun request(method: String, path: String): JSONObject {
        val c = URL("$roomUrl$path?token=${URLEncoder.encode(token, "UTF-8")}").openConnection() as HttpURLConnection
        c.requestMethod = method
        try {
            val ok = c.responseCode in 200..299
            val text = (if (ok) c.inputStream else c.errorStream)?.bufferedReader()?.readText().orEmpty()
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            if (!ok) throw IllegalStateException(json.optString("error", "Room refused: HTTP ${c.responseCode}"))
            return json
        } finally {
            c.disconnect()
        }
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        scope.launch { runCatching { request("POST", "/leave") } }
        events.flow.tryEmit(RoomEvent.Disconnected(this))
    }

    fun release() {
        disconnect()
        scope.launch { delay(POLL_MS); cancel() }
    }

    private companion object {
        const val POLL_MS = 500L
    }
}
