package ph.melvilin.hris.employee.ui.ess

import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.PayslipDto

/**
 * Downloads by payrollEntryId; any error propagates to the caller.
 */
internal suspend fun fetchPayslipPdf(p: PayslipDto): ResponseBody = ApiClient.api.downloadPayslip(p.payrollEntryId)
