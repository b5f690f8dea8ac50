package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class RejectBody(
    @Json(name = "reason") val reason: String? = null,
)
