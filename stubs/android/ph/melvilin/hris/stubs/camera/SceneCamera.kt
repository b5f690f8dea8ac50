// Stand-in for the front camera's picture (no camera device here): the person in front of the lens,
// read from stubs/android/face-scene.json. A frame is an android.media.Image that carries what the
// scene shows; the stand-in ML Kit detector turns it into Face objects.
// Person: system property hris.camera.person ("juan", the default, or "stranger"); scene file:
// hris.camera.scene (default stubs/android/face-scene.json, relative to the working directory).
package ph.melvilin.hris.stubs.camera

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import java.io.File
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject

/** One frame of the scene: the person's face as the camera sees it, or nobody (face == null). */
class SceneFrame(val index: Long, val width: Int, val height: Int, private val face: JSONObject?, private val person: JSONObject) {
    fun toFaces(landmarks: Boolean, classification: Boolean): List<Face> {
        val f = face ?: return emptyList()
        val dx = f.optInt("dx"); val dy = f.optInt("dy")
        val b = person.getJSONArray("box")
        val points = person.getJSONObject("landmarks")
        val nudges = f.optJSONObject("landmarks") ?: JSONObject()
        val marks = if (!landmarks) emptyList() else LANDMARK_NAMES.mapIndexed { type, name ->
            val p = points.getJSONArray(name); val n = nudges.optJSONArray(name) ?: JSONArray("[0,0]")
            FaceLandmark(type, PointF((p.getInt(0) + n.getInt(0) + dx).toFloat(), (p.getInt(1) + n.getInt(1) + dy).toFloat()))
        }
        fun prob(key: String): Float? = if (classification) f.getDouble(key).toFloat() else null
        return listOf(
            Face(
                Rect(b.getInt(0) + dx, b.getInt(1) + dy, b.getInt(2) + dx, b.getInt(3) + dy), marks,
                headEulerAngleX = f.getDouble("pitch").toFloat(),
                headEulerAngleY = f.getDouble("yaw").toFloat(),
                headEulerAngleZ = f.getDouble("roll").toFloat(),
                leftEyeOpenProbability = prob("leftEye"),
                rightEyeOpenProbability = prob("rightEye"),
                smilingProbability = prob("smile"),
            ),
        )
    }

    companion object {
        // Indexed by FaceLandmark's type constants.
        private val LANDMARK_NAMES = listOf(
            "LEFT_EYE", "RIGHT_EYE", "NOSE_BASE", "MOUTH_BOTTOM", "MOUTH_LEFT", "MOUTH_RIGHT",
            "LEFT_CHEEK", "RIGHT_CHEEK", "LEFT_EAR", "RIGHT_EAR",
        )
    }
}

/** The scene file for the person chosen by hris.camera.person; frame(n) loops over its frames. */
class FaceScene private constructor(private val json: JSONObject, private val person: JSONObject) {
    private val frames = json.getJSONArray("frames")

    fun frame(n: Long): SceneFrame {
        val f = frames.getJSONObject((n % frames.length()).toInt())
        val size = json.getJSONArray("frameSize")
        return SceneFrame(n, size.getInt(0), size.getInt(1), f.takeIf { it.optBoolean("face", true) }, person)
    }

    companion object {
        fun load(): FaceScene {
            val json = JSONObject(File(System.getProperty("hris.camera.scene") ?: "stubs/android/face-scene.json").readText())
            val name = System.getProperty("hris.camera.person") ?: "juan"
            val person = json.getJSONObject("persons").optJSONObject(name)
                ?: error("No person \"$name\" in the camera scene")
            return FaceScene(json, person)
        }
    }
}

/** The camera's picture of one frame. */
class SceneImage(val frame: SceneFrame) : Image() {
    override fun getFormat(): Int = ImageFormat.YUV_420_888
    override fun getWidth(): Int = frame.width
    override fun getHeight(): Int = frame.height
    override fun getTimestamp(): Long = frame.index * 33_000_000L
    override fun getTransform(): Int = 0
    override fun getScalingMode(): Int = 0
    override fun getPlanes(): Array<Plane> = emptyArray()
    override fun close() {}
}

/** What the analyzer receives for one frame; close() tells the camera it may send the next one. */
class SceneImageProxy(frame: SceneFrame, private val closed: CountDownLatch) : ImageProxy {
    private val image = SceneImage(frame)
    private var crop = Rect(0, 0, frame.width, frame.height)
    private val info = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = image.timestamp
        override fun getRotationDegrees(): Int = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }

    override fun close() = closed.countDown()
    override fun getCropRect(): Rect = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, width, height) }
    override fun getFormat(): Int = image.format
    override fun getHeight(): Int = image.height
    override fun getWidth(): Int = image.width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
    override fun getImageInfo(): ImageInfo = info
    override fun getImage(): Image = image
}
