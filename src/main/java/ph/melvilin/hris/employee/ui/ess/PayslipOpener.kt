package ph.melvilin.hris.employee.ui.ess

import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.PayslipDto

/**
 * The download runs only when openPdf invokes the lambda; label "March" names it "Payslip_March".
 */
private fun payslipOpener(
    openPdf: (String, suspend () -> ResponseBody?) -> Unit,
    label: String,
    p: PayslipDto,
): () -> Unit = { openPdf("Payslip_$label") { fetchPayslipPdf(p) } }
