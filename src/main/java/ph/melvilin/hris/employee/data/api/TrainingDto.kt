package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TrainingDto(
    @Json(name = "id") val id: Int,
    @Json(name = "title") val title: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "venue") val venue: String? = null,
    @Json(name = "dateFrom") val dateFrom: String? = null,
    @Json(name = "dateTo") val dateTo: String? = null,
    @Json(name = "totalHours") val totalHours: Double? = null,
    @Json(name = "description") val description: String? = null,
)
