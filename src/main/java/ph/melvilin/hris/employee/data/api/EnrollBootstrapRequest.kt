package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class EnrollBootstrapRequest(
    @Json(name = "username") val username: String,
    @Json(name = "password") val password: String,
    @Json(name = "deviceKey") val deviceKey: String,
    @Json(name = "enrollMode") val enrollMode: Boolean,
)
