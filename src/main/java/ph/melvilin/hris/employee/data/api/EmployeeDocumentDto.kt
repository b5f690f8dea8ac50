package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class EmployeeDocumentDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String? = null,
    @Json(name = "documentType") val documentType: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "validFrom") val validFrom: String? = null,
    @Json(name = "summary") val summary: String = "",
)
