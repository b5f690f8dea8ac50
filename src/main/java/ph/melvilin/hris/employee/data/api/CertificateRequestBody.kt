/*
 * Request body with an integer certificate type and an optional purpose.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class CertificateRequestBody(
    @Json(name = "certificateType") val certificateType: Int,
    @Json(name = "purpose") val purpose: String? = null,
)
