/*
 * Request body that sends an expense report total, which must not be null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TravelExpenseReportRequest(
    @Json(name = "totalAmount") val totalAmount: Double,
)
