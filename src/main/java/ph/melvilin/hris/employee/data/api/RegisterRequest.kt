package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class RegisterRequest(
    @Json(name = "username") val username: String,
    @Json(name = "password") val password: String,
    @Json(name = "email") val email: String,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "employeeNumber") val employeeNumber: String? = null,
    @Json(name = "fullName") val fullName: String,
    @Json(name = "dateOfBirth") val dateOfBirth: String,
    @Json(name = "acceptedPrivacyPolicy") val acceptedPrivacyPolicy: Boolean,
)
