/*
 * Carries the expense report nested in a travel detail; every field may be absent, and
 * submittedDate stays an unparsed string.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TravelExpenseReportDto(
    @Json(name = "id") val id: Int? = null,
    @Json(name = "totalAmount") val totalAmount: Double? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "submittedDate") val submittedDate: String? = null,
)
