// Stand-in for LiveKit's room events (see io/livekit/android/LiveKit.kt).
package io.livekit.android.events

import io.livekit.android.room.Participant
import io.livekit.android.room.Room
import io.livekit.android.room.Track
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

sealed class RoomEvent(val room: Room) {
    class Connected(room: Room) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception? = null) : RoomEvent(room)
    class ParticipantConnected(room: Room, val participant: Participant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: Participant) : RoomEvent(room)
    /**
     * Unlike LiveKit's TrackSubscribed, this one carries no track publication, only the track and
     * participant.
     */
    class TrackSubscribed(room: Room, val track: Track, val participant: Participant) : RoomEvent(room)
    class FailedToConnect(room: Room, val error: Throwable) : RoomEvent(room)
}

class EventListenable {
    internal val flow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<RoomEvent> get() = flow
}
