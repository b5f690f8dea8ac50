/*
 * Holds one device record that Moshi decodes from JSON, each parameter bound to its same-named
 * key.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required; absent keys leave text fields null and flags false.
 */
data class DeviceDto(
    @param:Json(name = "id") val id: Int,
    @param:Json(name = "deviceId") val deviceId: String? = null,
    @param:Json(name = "deviceModel") val deviceModel: String? = null,
    @param:Json(name = "lastSeenAt") val lastSeenAt: String? = null,
    @param:Json(name = "osVersion") val osVersion: String? = null,
    @param:Json(name = "appVersion") val appVersion: String? = null,
    @param:Json(name = "isTrusted") val isTrusted: Boolean = false,
    @param:Json(name = "isBlocked") val isBlocked: Boolean = false,
)
