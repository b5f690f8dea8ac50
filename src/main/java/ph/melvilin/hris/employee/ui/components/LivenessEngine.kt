/*
 * Runs a step-by-step liveness check over successive face-detection results: it finds a face, sees
 * the eyes close then open, sees the head turn away then come back, and then encodes the face into
 * a template. Each onFaces call advances at most one phase. It returns progress for the UI, or
 * null while another call is running. emit returns the earlier object when nothing visible
 * changed. After Done, further frames return the last progress until reset is called.
 */
package ph.melvilin.hris.employee.ui.components

import com.google.mlkit.vision.face.Face
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import ph.melvilin.hris.employee.face.FaceCaptureResult
import ph.melvilin.hris.employee.face.FaceTemplateEncoder
import ph.melvilin.hris.employee.face.LivenessProgress

internal class LivenessEngine {
    /**
     * Phases are entered in declaration order and only move forward; only reset returns to
     * SeekFace.
     */
    private enum class Phase { SeekFace, BlinkClosed, BlinkOpen, YawOut, YawBack, Capture, Done }

    private var phase = Phase.SeekFace
    private var lastProgress: LivenessProgress? = null
    /**
     * Makes an overlapping onFaces call return null at once instead of waiting.
     */
    private val busy = AtomicBoolean(false)

    /**
     * Starts the sequence over and drops any captured result held in lastProgress.
     */
    fun reset() {
        phase = Phase.SeekFace
        lastProgress = null
        busy.set(false)
    }

    fun onFaces(faces: List<Face>): LivenessProgress? {
        if (!busy.compareAndSet(false, true)) return null
        try {
            if (phase == Phase.Done) return lastProgress
            // The face with the largest box area is used. For example, a 200x250 box (50000) beats
            // a 300x100 box (30000). An empty list gives null.
            val face = faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
            // The phase is kept when no face is found, so the check resumes where it left off once
            // a face returns.
            if (face == null) {
                return emit(LivenessProgress(instruction = "Place your face inside the oval"))
            }
            // A missing probability counts as 0.5, which passes neither the 0.35 closed threshold
            // nor the 0.65 open threshold.
            val left = face.leftEyeOpenProbability ?: 0.5f
            val right = face.rightEyeOpenProbability ?: 0.5f
            val eyeOpenness = (left + right) / 2f
            val yaw = face.headEulerAngleY

            return when (phase) {
                Phase.SeekFace -> {
                    phase = Phase.BlinkClosed
                    emit(LivenessProgress(faceSeen = true, instruction = "Great — now blink once"))
                }
                Phase.BlinkClosed -> {
                    // The gap between the thresholds requires a clear close and then a clear open.
                    // For example, an average of 0.3 moves to BlinkOpen and a later 0.7 completes
                    // the blink, while 0.5 does neither.
                    if (eyeOpenness < 0.35f) phase = Phase.BlinkOpen
                    emit(LivenessProgress(faceSeen = true, instruction = "Blink once slowly"))
                }
                Phase.BlinkOpen -> {
                    if (eyeOpenness > 0.65f) {
                        phase = Phase.YawOut
                        emit(LivenessProgress(faceSeen = true, blinkDone = true, instruction = "Turn your head left or right"))
                    } else {
                        emit(LivenessProgress(faceSeen = true, instruction = "Blink once slowly"))
                    }
                }
                Phase.YawOut -> {
                    // The yaw must go beyond 18 in either direction and then come back under 10.
                    // For example, -22 followed by 5 passes, while 15 never counts as a turn.
                    if (abs(yaw) > 18f) phase = Phase.YawBack
                    emit(LivenessProgress(faceSeen = true, blinkDone = true, instruction = "Turn your head left or right"))
                }
                Phase.YawBack -> {
                    if (abs(yaw) < 10f) phase = Phase.Capture
                    emit(LivenessProgress(faceSeen = true, blinkDone = true, instruction = "Look straight at the camera"))
                }
                Phase.Capture -> {
                    // The first frame after the head returns to centre is encoded; its base64
                    // template and true form the ready result.
                    val template = FaceTemplateEncoder.encode(face)
                    val result = FaceCaptureResult(FaceTemplateEncoder.toBase64(template), true)
                    phase = Phase.Done
                    emit(
                        LivenessProgress(
                            true,
                            true,
                            true,
                            "All set — you can sign in",
                            ready = result,
                        ),
                    )
                }
                Phase.Done -> lastProgress
            }
        } finally {
            // The finally block clears the flag on every exit, including the early returns and any
            // exception thrown while encoding.
            busy.set(false)
        }
    }

    // Returns the previous progress unchanged when nothing visible differs, so callers can skip redundant updates.
    private fun emit(p: LivenessProgress): LivenessProgress {
        // A progress that carries a ready result is never merged, so the capture result always
        // replaces lastProgress.
        val last = lastProgress
        if (last != null &&
            last.faceSeen == p.faceSeen &&
            last.blinkDone == p.blinkDone &&
            last.yawDone == p.yawDone &&
            last.instruction == p.instruction &&
            last.ready == null && p.ready == null
        ) {
            return last
        }
        lastProgress = p
        return p
    }
}
