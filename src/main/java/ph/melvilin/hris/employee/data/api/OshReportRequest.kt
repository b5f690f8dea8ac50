/*
 * Carries an incident report as a Moshi-mapped JSON body: a date and a description are required,
 * while place, injury type and coordinates are optional.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * The three location fields are separately nullable, so a report may carry any mix of them.
 */
data class OshReportRequest(
    @Json(name = "incidentDate")
    val incidentDate: String,
    @Json(name = "location")
    val location: String? = null,
    @Json(name = "description")
    val description: String,
    @Json(name = "injuryType")
    val injuryType: String? = null,
    @Json(name = "latitude")
    val latitude: Double? = null,
    @Json(name = "longitude")
    val longitude: Double? = null,
    @Json(name = "accuracyMeters")
    val accuracyMeters: Double? = null,
)
