/*
 * One certificate request as returned, with its type given as a string.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id is required; every other field defaults to null.
 */
data class CertificateRequestDto(
    @Json(name = "id") val id: Int,
    @Json(name = "certificateType") val certificateType: String? = null,
    @Json(name = "purpose") val purpose: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "dateRequested") val dateRequested: String? = null,
    @Json(name = "releasedDate") val releasedDate: String? = null,
)
