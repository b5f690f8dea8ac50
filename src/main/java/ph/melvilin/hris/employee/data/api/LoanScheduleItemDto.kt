/*
 * Holds one repayment schedule row decoded by Moshi from the JSON keys named in its annotations.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Every field defaults to null, so a row missing any key still decodes, leaving that value null.
 */
data class LoanScheduleItemDto(
	@Json(name = "month") val month: Int? = null,
	@Json(name = "dueDate") val dueDate: String? = null,
	@Json(name = "payment") val payment: Double? = null,
	@Json(name = "principalPortion") val principalPortion: Double? = null,
	@Json(name = "interestPortion") val interestPortion: Double? = null,
	@Json(name = "balance") val balance: Double? = null,
)
