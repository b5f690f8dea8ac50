/*
 * Describes one travel order read from JSON, with each property bound to the key named in its Json
 * annotation.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id lacks a default; every other property is nullable and defaults to null. Dates stay as
 * unparsed strings and expenses as doubles, so callers must parse and format them.
 */
data class TravelOrderDto(
    @Json(name = "id") val id: Int,
    @Json(name = "travelOrderNo") val travelOrderNo: String? = null,
    @Json(name = "purpose") val purpose: String? = null,
    @Json(name = "destination") val destination: String? = null,
    @Json(name = "dateFrom") val dateFrom: String? = null,
    @Json(name = "dateTo") val dateTo: String? = null,
    @Json(name = "isLocal") val isLocal: Boolean? = null,
    @Json(name = "estimatedExpense") val estimatedExpense: Double? = null,
    @Json(name = "actualExpense") val actualExpense: Double? = null,
    @Json(name = "status") val status: String? = null
)
