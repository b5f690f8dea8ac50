package ph.melvilin.hris.employee.face

import android.util.Base64
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.round

/**
 * On-device face "signature" encoder.
 *
 * Produces a compact, base64 blob from ML Kit face landmarks and head-pose metadata.
 *
 * Payload layout (little-endian):
 *   magic    : 8 bytes  "HRISFAC1" (ASCII)
 *   fcount   : int32    number of floats that follow
 *   floats   : float32[] — landmark positions normalized to face bounding box + pose/probs
 */
object FaceTemplateEncoder {

    private val MAGIC = "HRISFAC1".toByteArray(Charsets.US_ASCII)

    private val LANDMARKS = listOf(
        FaceLandmark.LEFT_EYE,
        FaceLandmark.RIGHT_EYE,
        FaceLandmark.NOSE_BASE,
        FaceLandmark.MOUTH_BOTTOM,
        FaceLandmark.MOUTH_LEFT,
        FaceLandmark.MOUTH_RIGHT,
        FaceLandmark.LEFT_CHEEK,
        FaceLandmark.RIGHT_CHEEK,
        FaceLandmark.LEFT_EAR,
        FaceLandmark.RIGHT_EAR,
    )

    /** Build a signature blob from a detected face; missing landmarks are encoded as zeros. */
    fun encode(face: Face): ByteArray {
        val box = face.boundingBox
        // Clamped to 1 so a zero-size bounding box cannot cause division by zero below.
        val w = box.width().toFloat().coerceAtLeast(1f)
        val h = box.height().toFloat().coerceAtLeast(1f)
        val cx = box.centerX().toFloat()
        val cy = box.centerY().toFloat()

        // Two floats per landmark, plus three pose values and three probabilities: 10*2+6 = 26
        // floats.
        val values = ArrayList<Float>(LANDMARKS.size * 2 + 6)

        for (type in LANDMARKS) {
            val lm = face.getLandmark(type)
            if (lm != null) {
                values += encodeNx(cx, w, lm.position.x)
                values += encodeNy(cy, h, lm.position.y)
            } else {
                // Zeros are the same as a landmark exactly at the box center. They keep the float
                // count fixed at 26.
                values += 0f
                values += 0f
            }
        }

        // Head pose (degrees roughly normalized to | |<=1 scale).
        values += round3(face.headEulerAngleX / 90f)
        values += round3(face.headEulerAngleY / 90f)
        values += round3(face.headEulerAngleZ / 90f)

        // Soft liveness priors (bounded 0..1).
        values += round3(face.leftEyeOpenProbability ?: 0.5f)
        values += round3(face.rightEyeOpenProbability ?: 0.5f)
        values += round3(face.smilingProbability ?: 0.5f)

        // 8 magic bytes + 4 count bytes + 26*4 float bytes = 116 bytes.
        val buf = ByteBuffer.allocate(MAGIC.size + 4 + values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(MAGIC)
        buf.putInt(values.size)
        for (v in values) buf.putFloat(v)
        return buf.array()
    }

    /**
     * Offset from the box center, measured in box widths. A point on the right edge encodes as
     * 0.5.
     */
    private fun encodeNx(cx: Float, w: Float, x: Float): Float = round3((x - cx) / w)
    private fun encodeNy(cy: Float, h: Float, y: Float): Float = round3((y - cy) / h)

    /**
     * Keeps three decimals, so 0.12345 becomes 0.123.
     */
    private fun round3(v: Float): Float = round(v * 1000f) / 1000f

    fun toBase64(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)
}
