// Stand-in for ML Kit's face detection client (ML Kit is not served here): process() "detects" the
// face the stand-in camera's image carries (ph.melvilin.hris.stubs.camera), with landmarks and eye /
// smile probabilities only when the options ask for them, as an already completed Task.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import ph.melvilin.hris.stubs.camera.SceneImage

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) : Closeable {
    fun process(image: InputImage): Task<List<Face>> {
        val frame = (image.mediaImage as? SceneImage)?.frame ?: return Tasks.forResult(emptyList())
        return Tasks.forResult(
            frame.toFaces(
                landmarks = options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL,
                classification = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL,
            ),
        )
    }

    override fun close() {}
}
