/*
 * Holds one login attempt record decoded by Moshi from the JSON keys named in its annotations.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required; absent success and geoOutOfBounds flags read as false, and other absent
 * fields read as null.
 */
data class LoginHistoryDto(
	@Json(name = "id") val id: Int,
	@Json(name = "createdDate") val createdDate: String? = null,
	@Json(name = "ipAddress") val ipAddress: String? = null,
	@Json(name = "success") val success: Boolean = false,
	@Json(name = "geoOutOfBounds") val geoOutOfBounds: Boolean = false,
	@Json(name = "failureReason") val failureReason: String? = null,
	@Json(name = "method") val method: String? = null,
	@Json(name = "deviceId") val deviceId: String? = null,
)
