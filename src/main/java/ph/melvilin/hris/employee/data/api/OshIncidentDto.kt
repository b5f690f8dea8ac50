package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class OshIncidentDto(
    @Json(name = "id") val id: Int,
    @Json(name = "incidentDate") val incidentDate: String? = null,
    @Json(name = "location") val location: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "injuryType") val injuryType: String? = null,
    @Json(name = "status") val status: String? = null,
)
