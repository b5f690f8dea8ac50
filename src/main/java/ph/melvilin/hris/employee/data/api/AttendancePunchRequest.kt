package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Attendance punch with biometric template, liveness result and location. */
data class AttendancePunchRequest(
    @Json(name = "punchKind") val punchKind: Int,
    @Json(name = "templateBase64") val templateBase64: String,
    @Json(name = "livenessPassed") val livenessPassed: Boolean,
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double,
    @Json(name = "accuracy") val accuracy: Double? = null,
    @Json(name = "deviceId") val deviceId: String? = null,
)
