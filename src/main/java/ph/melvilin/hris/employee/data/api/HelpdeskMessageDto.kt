/*
 * Holds one helpdesk message as Moshi reads it from JSON; every field except isInternal may be
 * null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskMessageDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "body") val body: String? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
    @Json(name = "author") val author: String? = null,
    @Json(name = "isInternal") val isInternal: Boolean = false
)
