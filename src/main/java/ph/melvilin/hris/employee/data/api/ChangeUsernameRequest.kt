/*
 * Body for a username change, in which the current password accompanies the new username.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChangeUsernameRequest(
    @Json(name = "newUsername") val newUsername: String,
    @Json(name = "currentPassword") val currentPassword: String,
)
