/*
 * Carries the details for an employee ID card as one immutable JSON-mapped value; every field is a
 * nullable string that defaults to null, so callers must handle each one being absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class IdCardResponse(
    @Json(name = "employeeNo") val employeeNo: String? = null,
    @Json(name = "fullName") val fullName: String? = null,
    @Json(name = "department") val department: String? = null,
    @Json(name = "position") val position: String? = null,
    @Json(name = "photoUrl") val photoUrl: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "qrPayload") val qrPayload: String? = null,
    @Json(name = "workScheduleName") val workScheduleName: String? = null
)
