/*
 * Holds one itinerary row of a travel detail as decoded from JSON; every field is nullable with a
 * null default, so partial rows still decode.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TravelItineraryDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "date") val date: String? = null,
    @Json(name = "place") val place: String? = null,
    @Json(name = "activity") val activity: String? = null,
    @Json(name = "transportMode") val transportMode: String? = null,
    @Json(name = "expenseAmount") val expenseAmount: Double? = null,
)
