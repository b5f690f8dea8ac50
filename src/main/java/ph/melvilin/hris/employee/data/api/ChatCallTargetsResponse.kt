/*
 * Wraps the call target list; when the items key is absent, this yields an empty list rather than
 * null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChatCallTargetsResponse(
    @Json(name = "items") val items: List<ChatCallTargetDto> = emptyList(),
)
