/*
 * Carries a face login attempt as a Moshi-mapped body; each JSON key equals its property name.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Callers must pass username, livenessPassed and deviceId; templateBase64 may be null, other
 * optional fields default to null, and integrityOk defaults to true.
 */
data class FaceLoginRequest(
    @Json(name = "username") val username: String,
    @Json(name = "templateBase64") val templateBase64: String?,
    @Json(name = "livenessPassed") val livenessPassed: Boolean,
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "deviceModel") val deviceModel: String? = null,
    @Json(name = "osVersion") val osVersion: String? = null,
    @Json(name = "appVersion") val appVersion: String? = null,
    @Json(name = "pushToken") val pushToken: String? = null,
    @Json(name = "latitude") val latitude: Double? = null,
    @Json(name = "longitude") val longitude: Double? = null,
    @Json(name = "accuracy") val accuracy: Double? = null,
    @Json(name = "integrityOk") val integrityOk: Boolean = true,
    @Json(name = "integrityFlagsJson") val integrityFlagsJson: String? = null,
)
