package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TicketMessageDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "body") val body: String? = null,
    @Json(name = "author") val author: String? = null,
    @Json(name = "createdDate") val createdDate: String? = null,
)
