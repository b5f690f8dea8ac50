/*
 * Holds one call session read from JSON through Moshi, whose identifier can arrive under either of
 * two keys.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CallSessionDto(
    @Json(name = "sessionId") val sessionId: Int? = null,
    @Json(name = "id") val id: Int? = null,
    @Json(name = "roomName") val roomName: String? = null,
    @Json(name = "kind") val kind: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "allowVideo") val allowVideo: Boolean = false,
    @Json(name = "initiatedByUserId") val initiatedByUserId: Int? = null,
    @Json(name = "startedAt") val startedAt: String? = null,
    @Json(name = "direction") val direction: String? = null
) {
    /**
     * sessionId wins over id, so sessionId 7 with id 3 gives 7; the result is null only when both
     * are null.
     */
    val resolvedId: Int? get() = sessionId ?: id
}
