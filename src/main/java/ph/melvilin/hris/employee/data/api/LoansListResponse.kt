/*
 * Wraps the list of loans read from the JSON items key, which is empty when that key is absent.
 */
package ph.melvilin.hris.employee.data.api

import com.squareup.moshi.Json

data class LoansListResponse(
	@Json(name = "items") val items: List<LoanDto> = emptyList(),
)
