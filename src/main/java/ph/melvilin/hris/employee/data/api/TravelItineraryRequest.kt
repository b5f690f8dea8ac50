/*
 * Request body for one itinerary row; date is required, and the other fields default to null,
 * which Moshi leaves out of its output by default.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TravelItineraryRequest(
    @Json(name = "date") val date: String,
    @Json(name = "place") val place: String? = null,
    @Json(name = "activity") val activity: String? = null,
    @Json(name = "transportMode") val transportMode: String? = null,
    @Json(name = "expenseAmount") val expenseAmount: Double? = null,
)
