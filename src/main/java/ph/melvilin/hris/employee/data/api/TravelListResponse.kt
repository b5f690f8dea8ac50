/*
 * Maps a JSON body whose items key holds travel order records, with an empty list as the Kotlin
 * default.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class TravelListResponse(
    @Json(name = "items") val items: List<TravelOrderDto> = emptyList()
)
