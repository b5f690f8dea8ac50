/*
 * Moshi-mapped announcement record from the API, where only id has no default value.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Text fields that are absent fall back to null, and absent flags fall back to false.
 */
data class AnnouncementDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String? = null,
    @Json(name = "bodyHtml") val bodyHtml: String? = null,
    @Json(name = "requiresAcknowledgement") val requiresAcknowledgement: Boolean = false,
    @Json(name = "acknowledged") val acknowledged: Boolean = false,
    @Json(name = "publishedAt") val publishedAt: String? = null,
    @Json(name = "audience") val audience: String? = null,
)
