package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Wraps the {"items":[...]} response body. */
data class CareerStepIncrementListResponse(
    @Json(name = "items") val items: List<CareerStepIncrementDto> = emptyList(),
)
