package ph.melvilin.hris.employee.ui.ess

import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.ApiClient

/**
 * Returns the raw body stream, which whoever reads it must close.
 */
internal suspend fun downloadServiceRecord(): ResponseBody = ApiClient.api.downloadServiceRecord()
