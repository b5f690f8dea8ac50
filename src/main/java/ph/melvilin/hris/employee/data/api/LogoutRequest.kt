package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LogoutRequest(
    @Json(name = "refreshToken") val refreshToken: String,
)
