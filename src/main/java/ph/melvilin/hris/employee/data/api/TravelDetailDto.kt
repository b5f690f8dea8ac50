/*
 * Describes one travel order as Moshi decodes it, nesting itinerary rows and an optional expense
 * report.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required: a missing or null id fails decoding, while other absent keys take their
 * defaults, so a missing itineraries key becomes an empty list.
 */
data class TravelDetailDto(
    @Json(name = "id") val id: Int,
    @Json(name = "travelOrderNo") val travelOrderNo: String? = null,
    @Json(name = "purpose") val purpose: String? = null,
    @Json(name = "destination") val destination: String? = null,
    @Json(name = "dateFrom") val dateFrom: String? = null,
    @Json(name = "dateTo") val dateTo: String? = null,
    @Json(name = "isLocal") val isLocal: Boolean? = null,
    @Json(name = "estimatedExpense") val estimatedExpense: Double? = null,
    @Json(name = "actualExpense") val actualExpense: Double? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "itineraries") val itineraries: List<TravelItineraryDto> = emptyList(),
    @Json(name = "expenseReport") val expenseReport: TravelExpenseReportDto? = null,
)
