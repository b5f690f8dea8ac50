/*
 * Body for updating a SALN's header and spouse details; every field defaults to null, and Moshi
 * drops null properties when writing unless serializeNulls is enabled.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnUpdateRequest(
    @Json(name = "asOfDate") val asOfDate: String? = null,
    @Json(name = "jointFiling") val jointFiling: Boolean? = null,
    @Json(name = "spouseName") val spouseName: String? = null,
    @Json(name = "spousePosition") val spousePosition: String? = null,
    @Json(name = "spouseAgency") val spouseAgency: String? = null,
    @Json(name = "remarks") val remarks: String? = null,
)
