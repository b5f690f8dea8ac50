package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Approvals inbox item. */
data class ApprovalItemDto(
    @Json(name = "id") val id: Int,
    @Json(name = "type") val type: String? = null,
    @Json(name = "employeeName") val employeeName: String? = null,
    @Json(name = "summary") val summary: String? = null,
    @Json(name = "status") val status: String? = null,
)
