package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class PdsLiteUpdateRequest(
    @Json(name = "spouse") val spouse: String? = null,
    @Json(name = "father") val father: String? = null,
    @Json(name = "mother") val mother: String? = null,
)
