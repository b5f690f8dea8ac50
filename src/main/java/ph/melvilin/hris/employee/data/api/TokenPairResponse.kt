package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Answer of refresh, enroll-bootstrap and face-login. A null or blank accessToken is a refusal; error then says why.
 */
data class TokenPairResponse(
    @Json(name = "accessToken") val accessToken: String? = null,
    @Json(name = "refreshToken") val refreshToken: String? = null,
    @Json(name = "employeeId") val employeeId: String? = null,
    @Json(name = "error") val error: String? = null,
)
