package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class MyScheduleResponse(
    @Json(name = "schedule") val schedule: WorkScheduleDto? = null,
)
