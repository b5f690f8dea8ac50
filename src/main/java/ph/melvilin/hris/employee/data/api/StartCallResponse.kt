package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * The LiveKit grant comes either at the top level or nested; resolvedUrl and resolvedToken take whichever is there.
 */
data class StartCallResponse(
    @Json(name = "sessionId") val sessionId: Int? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "livekit") val livekit: LiveKitGrantDto? = null,
) {
    val resolvedUrl: String? get() = url ?: livekit?.url
    val resolvedToken: String? get() = token ?: livekit?.token
}
