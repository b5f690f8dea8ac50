package ph.melvilin.hris.employee.face

/** Result of a successful live face capture. */
data class FaceCaptureResult(
    /** Base64 (no line wrapping) encoded face signature blob. */
    val templateBase64: String,
    /** Whether the liveness check passed. */
    val livenessPassed: Boolean,
)
