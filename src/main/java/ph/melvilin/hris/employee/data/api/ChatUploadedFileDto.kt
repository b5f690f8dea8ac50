package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class ChatUploadedFileDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "originalFileName") val originalFileName: String? = null,
)
