// Stand-in for ML Kit's InputImage (ML Kit is not served here): only the factory the app calls; it
// keeps the camera image for the stand-in detector.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val mediaImage: Image) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage = InputImage(image)
    }
}
