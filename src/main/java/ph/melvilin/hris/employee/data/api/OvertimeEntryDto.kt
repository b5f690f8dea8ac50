/*
 * Describes one overtime entry linked to an authority through authorityId, with an optional date,
 * times, hours, rate, amount and status.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id and authorityId are required, and amount is read as given rather than derived from
 * totalHours and rate.
 */
data class OvertimeEntryDto(
    @Json(name = "id")            val id: Int,
    @Json(name = "authorityId")   val authorityId: Int,
    @Json(name = "authorityNo")   val authorityNo: String? = null,
    @Json(name = "date")          val date: String? = null,
    @Json(name = "timeFrom")      val timeFrom: String? = null,
    @Json(name = "timeTo")        val timeTo: String? = null,
    @Json(name = "totalHours")    val totalHours: Double? = null,
    @Json(name = "rate")          val rate: Double? = null,
    @Json(name = "amount")        val amount: Double? = null,
    @Json(name = "status")        val status: String? = null,
)
