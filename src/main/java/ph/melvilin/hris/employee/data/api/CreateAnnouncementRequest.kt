package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CreateAnnouncementRequest(
    @Json(name = "title") val title: String,
    @Json(name = "body") val body: String,
    @Json(name = "audience") val audience: Int = 1,
    @Json(name = "requiresAcknowledgement") val requiresAcknowledgement: Boolean = false,
)
