/*
 * Moshi model of one liability from the server; only id is required, every other field may be
 * null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnLiabilityDto(
    @Json(name = "id") val id: Int,
    @Json(name = "nature") val nature: String? = null,
    @Json(name = "nameOfCreditor") val nameOfCreditor: String? = null,
    @Json(name = "outstandingBalance") val outstandingBalance: Double? = null,
)
