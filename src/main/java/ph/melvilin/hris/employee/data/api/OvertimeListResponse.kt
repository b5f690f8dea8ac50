/*
 * Wraps overtime entries under the items key, defaulting to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class OvertimeListResponse(@Json(name = "items") val items: List<OvertimeEntryDto> = emptyList())
