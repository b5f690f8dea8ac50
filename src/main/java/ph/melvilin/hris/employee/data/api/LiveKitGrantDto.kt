package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * LiveKit token grant: server URL, room name and access token.
 */
data class LiveKitGrantDto(
    @Json(name = "url") val url: String? = null,
    @Json(name = "roomName") val roomName: String? = null,
    @Json(name = "token") val token: String? = null,
)
