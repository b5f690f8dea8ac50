/*
 * Moshi request body for one liability; nature and balance are required, creditor is optional.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnLiabilityBody(
    @Json(name = "nature") val nature: String,
    @Json(name = "nameOfCreditor") val nameOfCreditor: String? = null,
    @Json(name = "outstandingBalance") val outstandingBalance: Double,
)
