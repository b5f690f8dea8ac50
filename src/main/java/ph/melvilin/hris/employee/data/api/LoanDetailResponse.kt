package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/** Loan detail — envelope shape `{ "loan": LoanDto, "schedule": [...] }`. */
data class LoanDetailResponse(
    @Json(name = "loan") val loan: LoanDto,
    @Json(name = "schedule") val schedule: List<LoanScheduleItemDto> = emptyList(),
)
