/*
 * Wraps a ticket status as a bare integer for JSON.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class HelpdeskStatusRequest(
    @Json(name = "status") val status: Int
)
