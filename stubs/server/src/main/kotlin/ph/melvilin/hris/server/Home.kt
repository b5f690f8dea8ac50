// Stand-in for the HRIS server: home summary, attendance punches, directory and ringing calls.
package ph.melvilin.hris.server

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime

/** punchKind 1..4 as the app sends it, with the response's text kind and DTR slot. */
private val PUNCH_KINDS = mapOf(1 to "Login", 2 to "Break Out", 3 to "Break In", 4 to "Logout")
private val PUNCH_SLOTS = mapOf(1 to "AM In", 2 to "AM Out", 3 to "PM In", 4 to "PM Out")

private fun hhmm(t: LocalTime?): String? = t?.toString()?.take(5)

/** Whole minutes from a to b, or 0 when either is missing or b is not after a. */
private fun minutes(a: LocalTime?, b: LocalTime?): Int =
    if (a == null || b == null) 0 else Duration.between(a, b).toMinutes().toInt().coerceAtLeast(0)

/** Why a punch of this kind is refused now, or null when it is allowed. Order: login, break out, break in, logout. */
fun punchRefusal(r: DayRecord, kind: Int): String? = when (kind) {
    1 -> r.login?.let { "You already logged in today at ${hhmm(it)}" }
    2 -> when {
        r.login == null -> "Log in first"
        r.logout != null -> "You already logged out today"
        r.breakOut != null -> "Break out already recorded at ${hhmm(r.breakOut)}"
        else -> null
    }
    3 -> when {
        r.breakOut == null -> "Break out first"
        r.logout != null -> "You already logged out today"
        r.breakIn != null -> "Break in already recorded at ${hhmm(r.breakIn)}"
        else -> null
    }
    4 -> when {
        r.login == null -> "Log in first"
        r.logout != null -> "You already logged out today at ${hhmm(r.logout)}"
        r.breakOut != null && r.breakIn == null -> "Break in first; you are still on break"
        else -> null
    }
    else -> "Unknown punch kind $kind"
}

/** Late, undertime, overtime and worked minutes of one day against the employee's schedule. */
class DayFigures(s: State, e: Employee, date: LocalDate, r: DayRecord) {
    val schedule = s.schedule(e.scheduleId)
    val holiday = s.holiday(date)
    val workday = date.dayOfWeek.value in schedule.workDays && holiday == null
    private val strict = workday && !schedule.isFlexible
    private fun t(hhmm: String) = LocalTime.parse(hhmm)

    val late = if (!strict) 0 else minutes(t(schedule.timeIn), r.login) + minutes(t(schedule.breakEnd), r.breakIn)
    val undertime = if (!strict) 0 else minutes(r.breakOut, t(schedule.breakStart)) + minutes(r.logout, t(schedule.timeOut))
    val worked = minutes(r.login, r.breakOut ?: r.logout) + (if (r.breakOut != null) minutes(r.breakIn, r.logout) else 0)
    val overtime = if (!workday) worked else minutes(t(schedule.timeOut), r.logout)
    val absent = workday && r.login == null && s.now().toLocalDate().let { it > date || (it == date && s.now().toLocalTime() > t(schedule.timeOut)) }
}

/** AttendanceTodayDto JSON for the employee's current day. */
fun attendanceToday(s: State, e: Employee): Map<String, Any?> {
    val date = s.today()
    val r = s.attendance[e.id to date] ?: DayRecord()
    val f = DayFigures(s, e, date, r)
    val can = (1..4).associateWith { punchRefusal(r, it) == null }
    val remarks = listOfNotNull(
        f.holiday?.let { "Holiday: ${it.name}" },
        if (f.holiday == null && !f.workday) "Rest day" else null,
        if (r.outsideOffice) "Punched outside the office area" else null,
    ).joinToString("; ").ifEmpty { null }
    return mapOf(
        "date" to date.toString(),
        "login" to hhmm(r.login), "breakOut" to hhmm(r.breakOut), "breakIn" to hhmm(r.breakIn), "logout" to hhmm(r.logout),
        "timeIn1" to hhmm(r.login), "timeOut1" to hhmm(r.breakOut), "timeIn2" to hhmm(r.breakIn), "timeOut2" to hhmm(r.logout),
        "lateMinutes" to f.late, "undertimeMinutes" to f.undertime, "overtimeMinutes" to f.overtime,
        "totalHoursWorked" to Math.round(f.worked / 60.0 * 100) / 100.0,
        "totalHoursWorkedLabel" to "Hours worked: ${f.worked / 60}h ${f.worked % 60}m",
        "canLogin" to can[1], "canBreakOut" to can[2], "canBreakIn" to can[3], "canLogout" to can[4],
        "canTimeIn" to (can[1] == true || can[3] == true), "canTimeOut" to (can[2] == true || can[4] == true),
        "nextAction" to (1..4).firstOrNull { can[it] == true }?.let { PUNCH_KINDS[it] },
        "complete" to (r.logout != null),
        "remarks" to remarks,
    )
}

/** Checks face, liveness and order, then records the punch at server time. Refusals are 200 with success=false. */
private fun punch(req: Req): Map<String, Any?> {
    val s = req.state
    val kind = req.int("punchKind") ?: throw HttpError(400, "punchKind is required")
    val a = req.account
    val e = req.employee
    val r = s.attendance.getOrPut(e.id to s.today()) { DayRecord() }
    val probe = FaceTemplate.decode(req.str("templateBase64"))
    val refusal = when {
        kind !in PUNCH_KINDS -> throw HttpError(400, "punchKind must be 1 (Login), 2 (Break Out), 3 (Break In) or 4 (Logout)")
        req.bool("livenessPassed") != true -> "Liveness check failed. Blink and turn your head, then try again."
        a.faceTemplate == null -> "No face is enrolled for this account"
        probe == null -> "The face template is missing or not valid. Scan your face again."
        !FaceTemplate.matches(a.faceTemplate, probe) -> "Face does not match your enrolled face"
        req.num("latitude") == null || req.num("longitude") == null -> "Location is required for a time punch"
        else -> punchRefusal(r, kind)
    }
    if (refusal != null) return mapOf("success" to false, "punchKind" to PUNCH_KINDS[kind], "error" to refusal, "today" to attendanceToday(s, e))
    val now = s.now().toLocalTime()
    when (kind) {
        1 -> r.login = now
        2 -> r.breakOut = now
        3 -> r.breakIn = now
        else -> r.logout = now
    }
    if (s.outsideOffice(req.num("latitude"), req.num("longitude"))) r.outsideOffice = true
    return mapOf("success" to true, "slot" to PUNCH_SLOTS[kind], "punchKind" to PUNCH_KINDS[kind], "punchedAt" to hhmm(now), "today" to attendanceToday(s, e))
}

/** DirectoryPersonDto JSON; userId is set only when the person has an approved account. */
fun directoryPerson(s: State, e: Employee): Map<String, Any?> = mapOf(
    "id" to e.id, "employeeNo" to e.employeeNo, "fullName" to e.fullName, "department" to s.department(e.departmentId)?.name,
    "email" to e.email, "emailAddress" to e.email, "mobile" to e.mobile, "mobileNo" to e.mobile, "position" to e.position,
    "userId" to s.accountOf(e.id)?.id,
)

/** CallSessionDto JSON as seen by [userId]; direction is "incoming" or "outgoing". */
fun callJson(s: State, c: CallSession, userId: Int): Map<String, Any?> = mapOf(
    "sessionId" to c.id, "id" to c.id, "roomName" to c.roomName, "kind" to c.kind, "status" to c.status,
    "allowVideo" to c.allowVideo, "initiatedByUserId" to c.initiatedByUserId, "startedAt" to s.iso(c.startedAt),
    "direction" to if (c.initiatedByUserId == userId) "outgoing" else "incoming",
)

fun Router.homeRoutes() {
    route("GET", "home/summary") { req ->
        val s = req.state
        val a = req.account
        val e = req.employee
        val date = s.today()
        val r = s.attendance[e.id to date] ?: DayRecord()
        val f = DayFigures(s, e, date, r)
        fun balance(code: String) = s.leaveTypes.find { it.code == code }?.let { s.leaveBalance(e.id, it).balance }
        mapOf(
            "greetingName" to e.firstName,
            "fullName" to e.fullName,
            "department" to s.department(e.departmentId)?.name,
            "leaveBalances" to mapOf("vacationLeave" to balance("VL"), "sickLeave" to balance("SL"), "year" to date.year),
            "todayDtr" to mapOf(
                "date" to date.toString(), "timeIn1" to hhmm(r.login), "timeOut1" to hhmm(r.breakOut), "timeIn2" to hhmm(r.breakIn),
                "timeOut2" to hhmm(r.logout), "lateMinutes" to f.late, "undertimeMinutes" to f.undertime, "isAbsent" to f.absent,
            ),
            // Tickets are not kept yet; their area counts them here once they are. Announcements and approvals: More.kt.
            "openTicketCount" to openTicketCount(s, e.id),
            "unreadAnnouncements" to unreadAnnouncements(s, a),
            "pendingApprovalsCount" to pendingApprovalsCount(s, a),
        )
    }

    route("GET", "attendance/today") { req -> attendanceToday(req.state, req.employee) }
    route("POST", "attendance/punch", handler = ::punch)

    // q matches name, employee number, position or department; departmentId filters; page is 1-based.
    route("GET", "directory") { req ->
        val s = req.state
        val q = req.q("q")?.trim()
        val departmentId = req.qInt("departmentId")
        val page = (req.qInt("page") ?: 1).coerceAtLeast(1)
        val size = (req.qInt("size") ?: 50).coerceIn(1, 200)
        val found = s.employees
            .filter { departmentId == null || it.departmentId == departmentId }
            .filter { e -> q == null || listOf(e.fullName, "${e.lastName}, ${e.firstName}", e.employeeNo, e.position, s.department(e.departmentId)?.name)
                .any { it?.contains(q, ignoreCase = true) == true } }
            .sortedWith(compareBy({ it.lastName }, { it.firstName }))
        mapOf("items" to found.drop((page - 1) * size).take(size).map { directoryPerson(s, it) }, "total" to found.size, "page" to page, "size" to size)
    }

    // Calls that ring for this user: started by someone else, naming this user, not declined by them.
    route("GET", "calls/ringing") { req ->
        val s = req.state
        val me = req.account.id
        mapOf("items" to s.calls.filter { it.status == "ringing" && me in it.participantUserIds && me != it.initiatedByUserId && me !in it.declinedBy }
            .map { callJson(s, it, me) })
    }
}
