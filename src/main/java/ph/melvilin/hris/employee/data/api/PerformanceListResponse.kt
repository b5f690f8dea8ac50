package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PerformanceListResponse(
    @Json(name = "items") val items: List<PerformanceItemDto> = emptyList(),
)
