// Stand-in for CameraX's camera-view LifecycleCameraController (no camera device here): only the
// members the app calls. It plays the camera: while bound and its lifecycle is started (and CAMERA is
// granted), a thread sends the frames of the scene (ph.melvilin.hris.stubs.camera) to the image
// analyzer about every 33 ms, one at a time: the next frame goes once the analyzer closed the last.
// It stops on ON_STOP, or when the analysis executor refuses work (shut down by CameraProviderDisposer).
package androidx.camera.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import ph.melvilin.hris.stubs.camera.FaceScene
import ph.melvilin.hris.stubs.camera.SceneImageProxy

class LifecycleCameraController(private val context: Context) {
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var analysisExecutor: Executor? = null
    private var analyzer: ImageAnalysis.Analyzer? = null
    @Volatile private var streaming: Thread? = null

    fun setImageAnalysisAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        analysisExecutor = executor
        this.analyzer = analyzer
    }

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) start()
                if (event == Lifecycle.Event.ON_STOP) streaming = null
            },
        )
    }

    private fun start() {
        val executor = analysisExecutor ?: return
        val analyzer = analyzer ?: return
        if (streaming != null) return
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        val scene = FaceScene.load()
        val camera = thread(start = false, isDaemon = true, name = "stand-in camera") {
            var n = 0L
            while (streaming === Thread.currentThread()) {
                Thread.sleep(33)
                val closed = CountDownLatch(1)
                val proxy = SceneImageProxy(scene.frame(n++), closed)
                try {
                    executor.execute { analyzer.analyze(proxy) }
                } catch (e: RejectedExecutionException) {
                    break
                }
                while (!closed.await(100, TimeUnit.MILLISECONDS)) {
                    if (streaming !== Thread.currentThread()) return@thread
                }
            }
        }
        streaming = camera
        camera.start()
    }
}
