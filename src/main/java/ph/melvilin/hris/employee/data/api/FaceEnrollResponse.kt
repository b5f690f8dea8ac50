package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FaceEnrollResponse(
    @Json(name = "message") val message: String? = null,
)
