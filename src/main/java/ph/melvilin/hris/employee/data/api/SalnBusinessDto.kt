/*
 * Business row with a required id; entityName and all other fields are nullable and default to
 * null, unlike in SalnBusinessBody.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class SalnBusinessDto(
    @Json(name = "id") val id: Int,
    @Json(name = "entityName") val entityName: String? = null,
    @Json(name = "businessAddress") val businessAddress: String? = null,
    @Json(name = "nature") val nature: String? = null,
    @Json(name = "dateOfAcquisition") val dateOfAcquisition: String? = null,
)
