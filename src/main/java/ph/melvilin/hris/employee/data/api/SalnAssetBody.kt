package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnAssetBody(
    @Json(name = "category") val category: Int,
    @Json(name = "description") val description: String? = null,
    @Json(name = "kind") val kind: String? = null,
    @Json(name = "exactLocation") val exactLocation: String? = null,
    @Json(name = "assessedValue") val assessedValue: Double? = null,
    @Json(name = "currentFairMarketValue") val currentFairMarketValue: Double? = null,
    @Json(name = "acquisitionYear") val acquisitionYear: Int? = null,
    @Json(name = "acquisitionCost") val acquisitionCost: Double? = null,
)
