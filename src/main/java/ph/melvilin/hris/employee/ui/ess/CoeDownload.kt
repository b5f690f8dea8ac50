package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableState
import okhttp3.ResponseBody
import ph.melvilin.hris.employee.data.api.ApiClient

// A blank purpose is sent as no purpose at all.
internal suspend fun downloadCoe(purpose: MutableState<String>): ResponseBody =
    ApiClient.api.downloadCoe(purpose.value.ifBlank { null })
