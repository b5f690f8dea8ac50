/*
 * Payload keyed by a required year; jointFiling defaults to false, while asOfDate, the spouse
 * fields and remarks are optional and default to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnCreateRequest(
    @Json(name = "year") val year: Int,
    @Json(name = "asOfDate") val asOfDate: String? = null,
    @Json(name = "jointFiling") val jointFiling: Boolean = false,
    @Json(name = "spouseName") val spouseName: String? = null,
    @Json(name = "spousePosition") val spousePosition: String? = null,
    @Json(name = "spouseAgency") val spouseAgency: String? = null,
    @Json(name = "remarks") val remarks: String? = null,
)
