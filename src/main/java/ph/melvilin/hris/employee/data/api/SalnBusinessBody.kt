/*
 * Moshi maps each property to the same-named JSON key; only entityName is required, and the rest
 * default to null.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnBusinessBody(
    @Json(name = "entityName") val entityName: String,
    @Json(name = "businessAddress") val businessAddress: String? = null,
    @Json(name = "nature") val nature: String? = null,
    @Json(name = "dateOfAcquisition") val dateOfAcquisition: String? = null,
)
