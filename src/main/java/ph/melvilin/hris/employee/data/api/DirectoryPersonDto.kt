/*
 * Holds one directory person that Moshi decodes from JSON, with only id required and every other
 * key optional.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Email and mobile each come under two keys, stored as separate nullable fields with no merging;
 * hasApp depends on userId alone.
 */
data class DirectoryPersonDto(
    @param:Json(name = "id") val id: Int,
    @param:Json(name = "employeeNo") val employeeNo: String? = null,
    @param:Json(name = "fullName") val fullName: String? = null,
    @param:Json(name = "department") val department: String? = null,
    @param:Json(name = "email") val email: String? = null,
    @param:Json(name = "emailAddress") val emailAddress: String? = null,
    @param:Json(name = "mobile") val mobile: String? = null,
    @param:Json(name = "mobileNo") val mobileNo: String? = null,
    @param:Json(name = "position") val position: String? = null,
    @param:Json(name = "userId") val userId: Int? = null,
) {
    /** Only people linked to a user account have the app and can be called. */
    val hasApp: Boolean get() = userId != null
}
