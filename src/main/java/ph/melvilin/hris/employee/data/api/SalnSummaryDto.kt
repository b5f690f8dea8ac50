/*
 * Moshi-mapped summary of one SALN filing that carries counts of its assets and liabilities rather
 * than the entries themselves.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnSummaryDto(
    @Json(name = "id") val id: Int,
    @Json(name = "year") val year: Int = 0,
    @Json(name = "asOfDate") val asOfDate: String? = null,
    @Json(name = "dateFiled") val dateFiled: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "jointFiling") val jointFiling: Boolean = false,
    @Json(name = "assetCount") val assetCount: Int = 0,
    @Json(name = "liabilityCount") val liabilityCount: Int = 0,
)
