/*
 * Describes one overtime authority: a required integer id plus optional number, purpose and date
 * range, all kept as strings.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class OvertimeAuthorityDto(
    @Json(name = "id")          val id: Int,
    @Json(name = "authorityNo") val authorityNo: String? = null,
    @Json(name = "purpose")     val purpose: String? = null,
    @Json(name = "dateFrom")    val dateFrom: String? = null,
    @Json(name = "dateTo")      val dateTo: String? = null,
)
