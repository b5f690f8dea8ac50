/*
 * Cleanup returned from a DisposableEffect: it unbinds all camera use cases and then shuts down
 * the frame-analysis executor.
 */
package ph.melvilin.hris.employee.ui.components

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

class CameraProviderDisposer(
    private val context: Context,
    private val analysisExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // get() waits for the provider, and any exception is swallowed so the executor
            // shutdown below still runs.
            ProcessCameraProvider.getInstance(context).get().unbindAll()
        } catch (_: Exception) {
        }
        analysisExecutor.shutdown()
    }
}
