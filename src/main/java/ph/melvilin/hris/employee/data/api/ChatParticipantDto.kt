/*
 * Holds one chat participant as Moshi reads it; all four fields are optional strings that default
 * to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChatParticipantDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "avatarPath") val avatarPath: String? = null,
    @Json(name = "presenceStatus") val presenceStatus: String? = null,
)
