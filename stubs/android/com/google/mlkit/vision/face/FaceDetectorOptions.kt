// Stand-in for ML Kit's FaceDetectorOptions (ML Kit is not served here): the landmark and
// classification modes the app sets; the stand-in detector honours them.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(val landmarkMode: Int, val classificationMode: Int) {
    class Builder {
        private var landmarkMode = LANDMARK_MODE_NONE
        private var classificationMode = CLASSIFICATION_MODE_NONE

        fun setLandmarkMode(mode: Int): Builder = apply { landmarkMode = mode }
        fun setClassificationMode(mode: Int): Builder = apply { classificationMode = mode }
        fun build(): FaceDetectorOptions = FaceDetectorOptions(landmarkMode, classificationMode)
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
    }
}
