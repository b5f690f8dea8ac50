/*
 * Wraps certificate requests under the items key and defaults to an empty list.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CertificateRequestsResponse(
    @Json(name = "items") val items: List<CertificateRequestDto> = emptyList(),
)
