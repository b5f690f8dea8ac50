package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class RegisterResponse(
    @Json(name = "message") val message: String? = null,
    @Json(name = "status") val status: String? = null,
)
