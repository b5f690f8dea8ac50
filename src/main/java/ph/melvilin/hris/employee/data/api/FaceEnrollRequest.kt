package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class FaceEnrollRequest(
    @Json(name = "templateB64") val templateB64: String,
    @Json(name = "livenessPassed") val livenessPassed: Boolean,
    @Json(name = "consent") val consent: Boolean,
)
