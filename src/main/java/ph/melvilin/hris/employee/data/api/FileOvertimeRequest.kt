/*
 * Moshi-serialized body for filing overtime; only rate may be left out, defaulting to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FileOvertimeRequest(
    @Json(name = "authorityId") val authorityId: Int,
    @Json(name = "date") val date: String,
    @Json(name = "timeFrom") val timeFrom: String,
    @Json(name = "timeTo") val timeTo: String,
    @Json(name = "rate") val rate: Double? = null,
)
