/*
 * Body for a password change, carrying both the current and the new password.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChangePasswordRequest(
    @Json(name = "currentPassword") val currentPassword: String,
    @Json(name = "newPassword") val newPassword: String,
)
