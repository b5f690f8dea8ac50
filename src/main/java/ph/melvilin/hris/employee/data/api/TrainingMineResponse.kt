package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TrainingMineResponse(
    @Json(name = "items") val items: List<TrainingDto> = emptyList(),
)
