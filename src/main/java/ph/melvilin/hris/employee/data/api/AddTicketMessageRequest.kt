/*
 * Moshi-mapped request body that carries one ticket message's text under the key body.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class AddTicketMessageRequest(
    @Json(name = "body") val body: String,
)
