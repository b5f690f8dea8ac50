/*
 * Carries a message body to send; isInternal is false unless set.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskMessageRequest(
    @Json(name = "body") val body: String,
    @Json(name = "isInternal") val isInternal: Boolean = false
)
