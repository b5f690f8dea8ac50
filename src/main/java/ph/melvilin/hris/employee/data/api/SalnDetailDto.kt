/*
 * Moshi JSON model of one full SALN record: filing details, spouse fields, an edit flag and four
 * nested lists of assets, liabilities, business interests and relatives.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Every field has a default, so a reply that omits a key still decodes: numbers become 0, flags
 * false, text null and lists empty.
 */
data class SalnDetailDto(
    @Json(name = "id") val id: Int = 0,
    @Json(name = "year") val year: Int = 0,
    @Json(name = "asOfDate") val asOfDate: String? = null,
    @Json(name = "dateFiled") val dateFiled: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "jointFiling") val jointFiling: Boolean = false,
    @Json(name = "spouseName") val spouseName: String? = null,
    @Json(name = "spousePosition") val spousePosition: String? = null,
    @Json(name = "spouseAgency") val spouseAgency: String? = null,
    @Json(name = "remarks") val remarks: String? = null,
    @Json(name = "canEdit") val canEdit: Boolean = false,
    @Json(name = "assets") val assets: List<SalnAssetDto> = emptyList(),
    @Json(name = "liabilities") val liabilities: List<SalnLiabilityDto> = emptyList(),
    @Json(name = "businessInterests") val businessInterests: List<SalnBusinessDto> = emptyList(),
    @Json(name = "relatives") val relatives: List<SalnRelativeDto> = emptyList(),
)
