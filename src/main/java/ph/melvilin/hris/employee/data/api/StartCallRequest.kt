/*
 * Body for starting a call with listed user ids or a chat group; video is allowed unless the
 * caller sets otherwise.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class StartCallRequest(
    @Json(name = "kind") val kind: Int = 1,
    @Json(name = "participantUserIds") val participantUserIds: List<Int> = emptyList(),
    @Json(name = "chatGroupId") val chatGroupId: String? = null,
    @Json(name = "allowVideo") val allowVideo: Boolean = true,
)
