/*
 * Describes a face enrollment status reply, defaulting to false, false and null where no value is
 * given.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FaceStatusResponse(
    @Json(name = "enrolled") val enrolled: Boolean = false,
    @Json(name = "hasAccount") val hasAccount: Boolean = false,
    @Json(name = "registrationStatus") val registrationStatus: String? = null,
)
