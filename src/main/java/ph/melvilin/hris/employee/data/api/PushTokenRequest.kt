package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PushTokenRequest(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "pushToken") val pushToken: String,
    @Json(name = "deviceModel") val deviceModel: String,
    @Json(name = "osVersion") val osVersion: String,
    @Json(name = "appVersion") val appVersion: String,
)
