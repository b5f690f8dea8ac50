package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChatRoomDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "name") val name: String? = null,
    @Json(name = "lastMessage") val lastMessage: String? = null,
)
