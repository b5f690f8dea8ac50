package ph.melvilin.hris.employee.call

import android.content.Context
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Minimal LiveKit Android session wrapper.
 *
 * Takes a raw JWT and passes it straight to [connect].
 *
 * Transport state is private; the [Room] + session are the only public results.
 */
class LiveKitSession(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val appContext = context.applicationContext
    private var room: Room? = null
    private var eventsJob: Job? = null

    /**
     * Connect to [url] using the supplied JWT [token]. After connecting, set
     * the local microphone + camera enabled state per [enableMic] / [enableCamera].
     *
     * [onEvent] receives a human-friendly signal string for every RoomEvent of
     * interest. Caller must call [disconnect] to release.
     */
    suspend fun connect(
        url: String,
        token: String,
        enableMic: Boolean = true,
        enableCamera: Boolean = false,
        onEvent: (String) -> Unit = {},
    ): Room {
        // Releases any earlier room and its event collector first, so calling connect again never
        // leaves a previous room connected alongside the new one.
        disconnect()
        val newRoom = LiveKit.create(appContext)
        // Stored before connecting, so disconnect and isConnected can see this room while connect
        // is still suspended.
        room = newRoom

        // The room event flow is collected in a cancellable job; [disconnect] cancels this
        // job before releasing the room.
        eventsJob = scope.launch {
            newRoom.events.events.collect { event ->
                when (event) {
                    is RoomEvent.Connected -> onEvent("Connected to room")
                    is RoomEvent.Disconnected -> onEvent("Disconnected")
                    is RoomEvent.ParticipantConnected -> onEvent(
                        "Joined: ${event.participant.identity ?: event.participant.sid}",
                    )
                    is RoomEvent.ParticipantDisconnected -> onEvent(
                        "Left: ${event.participant.identity ?: event.participant.sid}",
                    )
                    is RoomEvent.TrackSubscribed -> onEvent("Track: ${event.track.kind}")
                    is RoomEvent.FailedToConnect -> onEvent("Failed: ${event.error.message}")
                    else -> { /* other events are ignored */ }
                }
            }
        }

        // Runs only after the collector has been launched, so Connected or FailedToConnect raised
        // during connecting can reach onEvent.
        newRoom.connect(url, token)
        // Apply the desired capture state on the local participant.
        newRoom.localParticipant.setMicrophoneEnabled(enableMic)
        // Capture state is applied only after connect returns; a failed connect throws before
        // either track is enabled.
        newRoom.localParticipant.setCameraEnabled(enableCamera)
        return newRoom
    }

    /**
     * Cancel the events-collection job, disconnect from the room and release it.
     */
    fun disconnect() {
        // Both fields are null-checked, so disconnect works before any connect and when called
        // repeatedly. The collector is cancelled before the room is torn down.
        eventsJob?.cancel()
        eventsJob = null
        room?.disconnect()
        room?.release()
        room = null
    }

    /**
     * False when no room exists and while a connect is still in progress.
     */
    val isConnected: Boolean get() = room?.state == Room.State.CONNECTED

    companion object {
        /** LiveKit Android SDK dependency coordinate. */
        const val DEPENDENCY = "io.livekit:livekit-android:2.28.1"
    }
}
