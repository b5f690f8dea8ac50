package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CreateTicketRequest(
    @Json(name = "subject") val subject: String,
    @Json(name = "description") val description: String,
    @Json(name = "categoryId") val categoryId: Int,
    @Json(name = "priorityId") val priorityId: Int,
)
