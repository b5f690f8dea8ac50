/*
 * Holds the navigation route strings: fixed destinations, argument patterns in braces for
 * registering destinations, and builder functions that fill those patterns with concrete values.
 */
package ph.melvilin.hris.employee.ui.navigation

object Routes {
    const val Register = "register"
    const val FaceLogin = "face_login"
    const val FaceEnroll = "face_enroll"
    const val EnrollBootstrap = "enroll_bootstrap"
    const val FaceStatus = "face_status"
    const val Main = "main"
    const val Profile = "profile"
    const val IdCard = "id_card"
    const val Saln = "saln"
    const val PdfViewer = "pdf_viewer"
    const val Devices = "devices"
    const val Ess = "ess"
    const val Tickets = "tickets"
    const val Announcements = "announcements"
    const val Training = "training"
    const val Osh = "osh"
    const val Loans = "loans"
    const val Approvals = "approvals"

    /**
     * Patterns for registering destinations; navigate with the matching builder below, which puts
     * the value where the braced name sits.
     */
    const val EssSection = "ess/{section}"
    const val Call = "call/{participantUserId}"
    const val IncomingCall = "incoming/{sessionId}"
    const val AttendancePunch = "attendance_punch/{kind}"

    fun essSection(section: String) = "ess/$section"
    /**
     * Yields "ess/dtr", which matches the EssSection pattern.
     */
    fun dtr() = essSection("dtr")
    /**
     * Without an argument this yields "call/0".
     */
    fun call(participantUserId: Int = 0) = "call/$participantUserId"
    fun incoming(sessionId: Int) = "incoming/$sessionId"
    fun attendancePunch(kind: Int) = "attendance_punch/$kind"
}
