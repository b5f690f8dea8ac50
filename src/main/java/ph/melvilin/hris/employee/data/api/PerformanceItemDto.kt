package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PerformanceItemDto(
    @Json(name = "id") val id: Int,
    @Json(name = "periodYear") val periodYear: Int? = null,
    @Json(name = "periodSemester") val periodSemester: Int? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "finalRating") val finalRating: Double? = null,
    @Json(name = "adjectival") val adjectival: String? = null,
)
