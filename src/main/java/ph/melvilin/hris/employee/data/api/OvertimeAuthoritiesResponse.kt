/*
 * Wraps overtime authorities under the items key, defaulting to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class OvertimeAuthoritiesResponse(@Json(name = "items") val items: List<OvertimeAuthorityDto> = emptyList())
