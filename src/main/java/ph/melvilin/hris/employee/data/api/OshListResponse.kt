package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class OshListResponse(
    @Json(name = "items") val items: List<OshIncidentDto> = emptyList(),
)
