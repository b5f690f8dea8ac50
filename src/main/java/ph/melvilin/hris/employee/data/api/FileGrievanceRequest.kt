/*
 * Body for filing a grievance, pairing an integer nature code with a description.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FileGrievanceRequest(
    @Json(name = "nature") val nature: Int,
    @Json(name = "description") val description: String,
)
