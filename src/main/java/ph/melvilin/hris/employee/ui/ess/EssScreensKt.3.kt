package ph.melvilin.hris.employee.ui.ess

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ph.melvilin.hris.employee.HrisApp
import ph.melvilin.hris.employee.data.api.CertificateRequestDto

// Small state readers and writers for the certificate screen and
// a suspend function that reloads the certificate request history.

internal fun readSelectedCategory(state: MutableIntState): Int {
    // Reading intValue avoids boxing, and a read during composition subscribes the caller to later
    // changes of this state.
    return state.intValue
}

internal fun readSelectedTypeName(state: MutableState<String>): String {
    return state.value
}

private fun readPurpose(state: MutableState<String>): String {
    return state.value
}

internal fun readLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCertificateHistory(state: MutableState<List<CertificateRequestDto>>): List<CertificateRequestDto> {
    return state.value
}

private fun readHistoryBanner(state: MutableState<String>): String {
    return state.value
}

// Loads the certificate requests from the offline repository and stores the
// list and the offline banner text in the given states.
internal suspend fun reloadHistory(
    app: HrisApp,
    certificateHistory: MutableState<List<CertificateRequestDto>>,
    historyBanner: MutableState<String>
) {
    val offline = app.offline
    // The list and the banner both come from this one result, so the banner always describes the
    // same load that filled the history.
    val result = offline.certificateRequests()
    setCertificateHistory(certificateHistory, result.data)
    setHistoryBanner(historyBanner, result.offlineBanner)
}
