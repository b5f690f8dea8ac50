package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class MobileProfileDto(
    @Json(name = "username") val username: String? = null,
    @Json(name = "fullName") val fullName: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "role") val role: String? = null,
    @Json(name = "employeeId") val employeeId: Int? = null,
)
