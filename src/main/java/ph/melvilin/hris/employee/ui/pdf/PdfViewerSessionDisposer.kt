/*
 * Implements a Compose disposable-effect result whose dispose call clears the shared
 * PdfViewerSession state.
 */
package ph.melvilin.hris.employee.ui.pdf

import androidx.compose.runtime.DisposableEffectResult

/** Clears [PdfViewerSession] when leaving [PdfViewerScreen]. */
class PdfViewerSessionDisposer : DisposableEffectResult {
  override fun dispose() {
    PdfViewerSession.clear()
  }
}
