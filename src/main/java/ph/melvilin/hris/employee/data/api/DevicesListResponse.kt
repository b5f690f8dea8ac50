/*
 * Wraps the device list that Moshi decodes from a JSON items array.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class DevicesListResponse(
    @param:Json(name = "items") val items: List<DeviceDto> = emptyList(),
)
