package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TrainingListResponse(
    @Json(name = "items") val items: List<TrainingDto> = emptyList(),
)
