package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LoginHistoryListResponse(
    @Json(name = "items") val items: List<LoginHistoryDto> = emptyList(),
)
