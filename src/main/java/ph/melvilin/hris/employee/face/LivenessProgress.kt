package ph.melvilin.hris.employee.face

/** Internal state for the guided liveness capture flow. */
data class LivenessProgress(
    val faceSeen: Boolean = false,
    val blinkDone: Boolean = false,
    val yawDone: Boolean = false,
    val instruction: String = "Center your face in the frame",
    /** Non-null once liveness + landmarks are complete and the signature is ready. */
    val ready: FaceCaptureResult? = null,
)
