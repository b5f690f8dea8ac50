package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Asset row. `category` is the category name and `categoryValue` its
 * numeric value.
 */
data class SalnAssetDto(
    @Json(name = "id") val id: Int,
    @Json(name = "category") val category: String? = null,
    @Json(name = "categoryValue") val categoryValue: Int? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "kind") val kind: String? = null,
    @Json(name = "exactLocation") val exactLocation: String? = null,
    @Json(name = "assessedValue") val assessedValue: Double? = null,
    @Json(name = "currentFairMarketValue")
    val currentFairMarketValue: Double? = null,
    @Json(name = "acquisitionYear") val acquisitionYear: Int? = null,
    @Json(name = "acquisitionCost") val acquisitionCost: Double? = null,
)
