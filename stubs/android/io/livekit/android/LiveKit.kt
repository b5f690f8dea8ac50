// Stand-in for the LiveKit Android SDK (LiveKit and WebRTC are not served here): only the members
// the app calls. A Room signs in to the HRIS server replacement's room endpoint with the token the
// server issued and raises the room events the app listens for; no media flows.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    fun create(appContext: Context): Room = Room(appContext)
}
