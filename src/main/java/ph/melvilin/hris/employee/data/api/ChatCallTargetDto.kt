/*
 * Holds one call target that Moshi reads from JSON keys named the same as its properties.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only userId has no default, so a payload without it cannot be read; the other fields fall back
 * to null.
 */
data class ChatCallTargetDto(
    @Json(name = "userId") val userId: Int,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "matchedName") val matchedName: String? = null,
    @Json(name = "commsUserId") val commsUserId: String? = null,
)
