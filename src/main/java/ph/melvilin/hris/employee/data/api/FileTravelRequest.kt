/*
 * Moshi-serialized body for filing travel; destination and estimatedExpense default to null, while
 * purpose, dates and isLocal must be given.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FileTravelRequest(
    @Json(name = "purpose") val purpose: String,
    @Json(name = "destination") val destination: String? = null,
    @Json(name = "dateFrom") val dateFrom: String,
    @Json(name = "dateTo") val dateTo: String,
    @Json(name = "isLocal") val isLocal: Boolean,
    @Json(name = "estimatedExpense") val estimatedExpense: Double? = null,
)
