/*
 * Wires CameraX to the liveness scan: a LifecycleCameraController feeds front-camera frames on one
 * background thread to the ML Kit detector, and LivenessEngine turns its results into
 * LivenessProgress held in Compose state. That state drives the oval's colour, the instruction
 * text and the Scan again button, and a ready result is passed out through onCapture. Camera
 * permission is asked for on first show; until it is granted, only a message is drawn in place of
 * the preview.
 */
package ph.melvilin.hris.employee.ui.components

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.concurrent.Executors
import ph.melvilin.hris.employee.face.FaceCaptureResult
import ph.melvilin.hris.employee.face.LivenessProgress

/**
 * Front-camera preview with the guided liveness scan. Each analysis frame goes through the ML Kit
 * face detector (landmarks and classification on, which the template and the blink step need) into
 * LivenessEngine; the finished capture is handed to onCapture once. "Scan again" starts a new scan.
 */
@Composable
fun FaceCapturePanel(
    modifier: Modifier = Modifier,
    onCapture: (FaceCaptureResult) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The analyzer lambda is installed once in the effect below, so it reads onCapture through
    // this holder to reach the latest callback the caller passed.
    val currentOnCapture by rememberUpdatedState(onCapture)
    var hasCamera by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED,
        )
    }
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasCamera = it
    }
    // Asks on first composition and only if not already granted; a denial keeps hasCamera false,
    // so the message is drawn instead of the preview.
    LaunchedEffect(Unit) {
        if (!hasCamera) cameraPermission.launch(Manifest.permission.CAMERA)
    }

    // Remembered so the scan's progress survives recomposition; only Scan again resets it.
    val engine = remember { LivenessEngine() }
    var progress by remember { mutableStateOf(LivenessProgress()) }
    val detector = remember {
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .build(),
        )
    }
    // Closes the detector when the panel leaves composition.
    DisposableEffect(detector) { onDispose { detector.close() } }

    Column(modifier) {
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            if (hasCamera) {
                val controller = remember { LifecycleCameraController(context) }
                AndroidView(
                    factory = { ctx -> PreviewView(ctx).also { it.controller = controller } },
                    modifier = Modifier.fillMaxSize(),
                )
                // Keyed on the lifecycle owner: a new owner re-runs this block, which creates a
                // fresh single-thread executor and binds again, and frames are analyzed strictly
                // one at a time on that thread.
                DisposableEffect(lifecycleOwner) {
                    val analysisExecutor = Executors.newSingleThreadExecutor()
                    controller.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
                    controller.setImageAnalysisAnalyzer(analysisExecutor) { proxy ->
                        val image = proxy.image
                        // A proxy without an image is closed at once; CameraX delivers the next
                        // analysis frame only after the current proxy is closed.
                        if (image == null) {
                            proxy.close()
                            return@setImageAnalysisAnalyzer
                        }
                        // Passing the rotation lets the detector see the frame upright; the
                        // complete listener below closes the proxy after success and failure
                        // alike.
                        detector.process(InputImage.fromMediaImage(image, proxy.imageInfo.rotationDegrees))
                            // Listeners run on the main thread, so the engine and the state see one frame at a time.
                            .addOnSuccessListener { faces ->
                                val next = engine.onFaces(faces) ?: return@addOnSuccessListener
                                // A result equal to the current progress is dropped, which avoids
                                // a state write and keeps an unchanged ready result from reaching
                                // onCapture again.
                                if (next == progress) return@addOnSuccessListener
                                progress = next
                                // The capture leaves the panel only when the engine's progress
                                // carries a ready result.
                                next.ready?.let { currentOnCapture(it) }
                            }
                            .addOnCompleteListener { proxy.close() }
                    }
                    controller.bindToLifecycle(lifecycleOwner)
                    // Its value is the effect's dispose result, and it receives the executor
                    // created above.
                    CameraProviderDisposer(context, analysisExecutor)
                }
                // The oval the instructions refer to.
                Box(
                    Modifier
                        .fillMaxHeight(0.8f)
                        .fillMaxWidth(0.55f)
                        .border(BorderStroke(3.dp, if (progress.faceSeen) Color(0xFF22C55E) else Color.White), CircleShape),
                )
            } else {
                Text(
                    "Camera permission is needed for the face scan.",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        Text(
            progress.instruction,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
        )
        // Scan again appears once a capture is ready; resetting both the engine and progress lets
        // the next completed scan call onCapture again.
        if (progress.ready != null) {
            TextButton(
                onClick = {
                    engine.reset()
                    progress = LivenessProgress()
                },
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) { Text("Scan again") }
        }
    }
}
