package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class RefreshRequest(
    @Json(name = "refreshToken") val refreshToken: String,
    @Json(name = "deviceId") val deviceId: String? = null,
)
