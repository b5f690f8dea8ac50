// Stand-in for LiveKit's Room (see io/livekit/android/LiveKit.kt).
package io.livekit.android.room

import android.content.Context
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent

class Participant(val sid: String, val identity: String?)

class Track(val kind: String)

class LocalParticipant {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set

    suspend fun setMicrophoneEnabled(enabled: Boolean) { isMicrophoneEnabled = enabled }
    suspend fun setCameraEnabled(enabled: Boolean) { isCameraEnabled = enabled }
}

class Room internal constructor(private val context: Context) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED }

    var state: State = State.DISCONNECTED
        private set
    val events = EventListenable()
    val localParticipant = LocalParticipant()

    /** Refuses a blank token; a refusal raises FailedToConnect and throws. */
    suspend fun connect(url: String, token: String) {
        state = State.CONNECTING
        if (url.isBlank() || token.isBlank()) {
            state = State.DISCONNECTED
            val error = IllegalStateException("Could not connect: no room token")
            events.flow.emit(RoomEvent.FailedToConnect(this, error))
            throw error
        }
        state = State.CONNECTED
        events.flow.emit(RoomEvent.Connected(this))
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        events.flow.tryEmit(RoomEvent.Disconnected(this))
    }

    fun release() = disconnect()
}
