/*
 * Announcement list payload: absent items gives an empty list, and absent canPublish gives false.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class AnnouncementsListResponse(
    @Json(name = "items") val items: List<AnnouncementDto> = emptyList(),
    @Json(name = "canPublish") val canPublish: Boolean = false,
)
