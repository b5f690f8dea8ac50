package ph.melvilin.hris.employee.ui.tickets

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ph.melvilin.hris.employee.HrisApp

/**
 * Holds everything handleUri needs so this can be passed as a plain (Uri) -> Unit; every call
 * forwards the same captured state plus the new uri.
 */
private class TicketUriCallback(
    private val scope: CoroutineScope,
    private val state: MutableState<UploadedMedia?>,
    private val context: Context,
    private val index: Int,
    private val secondState: MutableState<UploadedMedia?>,
    private val app: HrisApp,
    private val thirdState: MutableState<UploadedMedia?>,
    private val fourthState: MutableState<UploadedMedia?>,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        handleUri(scope, state, context, index, secondState, app, thirdState, fourthState, uri)
    }
}
