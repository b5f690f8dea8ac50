// Stand-in for ML Kit's face landmark (ML Kit is not served here): a landmark type and its point.
package com.google.mlkit.vision.face

import android.graphics.PointF

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val LEFT_EYE = 0
        const val RIGHT_EYE = 1
        const val NOSE_BASE = 2
        const val MOUTH_BOTTOM = 3
        const val MOUTH_LEFT = 4
        const val MOUTH_RIGHT = 5
        const val LEFT_CHEEK = 6
        const val RIGHT_CHEEK = 7
        const val LEFT_EAR = 8
        const val RIGHT_EAR = 9
    }
}
