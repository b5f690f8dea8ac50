/*
 * Carries one loan as decoded by Moshi, each property read from the JSON key named in its @Json
 * annotation.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

/**
 * Only id lacks a default, so a loan object without it fails to decode; other absent fields become
 * null, and dates stay unparsed strings.
 */
data class LoanDto(
	@Json(name = "id") val id: Int,
	@Json(name = "loanNo") val loanNo: String? = null,
	@Json(name = "loanType") val loanType: String? = null,
	@Json(name = "loanTypeCode") val loanTypeCode: String? = null,
	@Json(name = "principal") val principal: Double? = null,
	@Json(name = "interestRate") val interestRate: Double? = null,
	@Json(name = "monthlyAmortization") val monthlyAmortization: Double? = null,
	@Json(name = "totalAmortization") val totalAmortization: Double? = null,
	@Json(name = "termMonths") val termMonths: Int? = null,
	@Json(name = "startDate") val startDate: String? = null,
	@Json(name = "endDate") val endDate: String? = null,
	@Json(name = "remainingBalance") val remainingBalance: Double? = null,
	@Json(name = "status") val status: String? = null,
)
