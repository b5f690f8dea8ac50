// Stand-in for the HRIS server: announcements, loans, training, OSH incidents and the approvals inbox (seeded from seed-more.json).
package ph.melvilin.hris.server

import java.io.File
import java.time.LocalDate
import java.time.ZonedDateTime
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.pow

// ---- Records (seed-more.json uses the same names; "...Ago"/"...InDays" are counted from the server's today) ----

/** audience 1 = all employees, 2 = the author's department ([departmentId]). acknowledgedBy holds account ids. */
class Announcement(
    val id: Int, val title: String, val body: String, val audience: Int = 1, val departmentId: Int? = null,
    val requiresAcknowledgement: Boolean = false, val authorAccountId: Int? = null, val daysAgo: Long = 0,
    var publishedAt: String? = null, val acknowledgedBy: MutableSet<Int> = mutableSetOf(),
)

/** interestRate is % a year; the first amortization falls due on the 10th of the month [startMonthsAgo] months back. */
class Loan(
    val id: Int, val employeeId: Int, val loanNo: String, val loanType: String, val loanTypeCode: String,
    val principal: Double, val interestRate: Double, val termMonths: Int, val startMonthsAgo: Long,
)

/** Runs [days] days from today + [startInDays] (negative = past); [enrolled] holds employee ids. */
class TrainingProgram(
    val id: Int, val title: String, val type: String, val provider: String, val venue: String, val startInDays: Long,
    val days: Long = 1, val totalHours: Double, val slots: Int = 30, val description: String? = null,
    val enrolled: MutableList<Int> = mutableListOf(),
)

class OshIncident(
    val id: Int, val employeeId: Int, var incidentDate: String? = null, val daysAgo: Long = 0, val location: String? = null,
    val description: String, val injuryType: String? = null, val status: String = "Reported",
)

class MoreSeed(
    val announcements: List<Announcement> = emptyList(), val loans: List<Loan> = emptyList(),
    val trainingPrograms: List<TrainingProgram> = emptyList(), val oshIncidents: List<OshIncident> = emptyList(),
    val salns: List<Saln> = emptyList(),
)

/** This area's state, kept beside [State] (see [more]); no reference back to the State. */
class MoreState(seed: MoreSeed, today: LocalDate, zone: java.time.ZoneId) {
    val announcements = seed.announcements.onEach {
        it.publishedAt = it.publishedAt ?: today.minusDays(it.daysAgo).atTime(9, 0).atZone(zone).toOffsetDateTime().toString()
    }.toMutableList()
    val loans = seed.loans.toMutableList()
    val programs = seed.trainingPrograms.toMutableList()
    val incidents = seed.oshIncidents.onEach { it.incidentDate = it.incidentDate ?: today.minusDays(it.daysAgo).toString() }.toMutableList()
    val salns = seed.salns.onEach { it.settle(today) }.toMutableList()

    companion object {
        /** seed-more.json beside the main seed file (-Dhris.server.seed, default stubs/server/seed.json); empty if absent. */
        fun load(s: State): MoreState {
            val file = File(System.getProperty("hris.server.seed") ?: "stubs/server/seed.json").absoluteFile.resolveSibling("seed-more.json")
            val seed = if (file.isFile) JsonIo.moshi.adapter(MoreSeed::class.java).fromJson(file.readText()) ?: MoreSeed() else MoreSeed()
            return MoreState(seed, s.today(), s.zone)
        }
    }
}

private val moreStates: MutableMap<State, MoreState> = Collections.synchronizedMap(WeakHashMap())
val State.more: MoreState get() = moreStates.getOrPut(this) { MoreState.load(this) }

// ---- Announcements ----

val PUBLISHER_ROLES = setOf("Admin", "HRAdmin", "HRStaff")

private fun visible(s: State, a: Account, n: Announcement) =
    n.audience == 1 || n.authorAccountId == a.id || s.employee(a.employeeId).departmentId == n.departmentId

/** For home/summary: announcements the user must still acknowledge. */
fun unreadAnnouncements(s: State, a: Account): Int =
    s.more.announcements.count { visible(s, a, it) && it.requiresAcknowledgement && a.id !in it.acknowledgedBy }

private fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")

// ---- Loans ----

private fun r2(x: Double) = Math.round(x * 100) / 100.0

class Installment(val month: Int, val due: LocalDate, val payment: Double, val principal: Double, val interest: Double, val balance: Double)

/** Level monthly amortization (annuity); the last payment clears what rounding left. */
fun loanSchedule(s: State, l: Loan): List<Installment> {
    val r = l.interestRate / 100 / 12
    val pay = r2(if (r == 0.0) l.principal / l.termMonths else l.principal * r / (1 - (1 + r).pow(-l.termMonths)))
    val first = s.today().withDayOfMonth(10).minusMonths(l.startMonthsAgo)
    var balance = l.principal
    return (1..l.termMonths).map { m ->
        val interest = r2(balance * r)
        val principal = if (m == l.termMonths) r2(balance) else r2(pay - interest)
        balance = r2(balance - principal)
        Installment(m, first.plusMonths(m - 1L), r2(principal + interest), principal, interest, balance)
    }
}

private fun loanJson(s: State, l: Loan): Map<String, Any?> {
    val sched = loanSchedule(s, l)
    val remaining = sched.lastOrNull { !it.due.isAfter(s.today()) }?.balance ?: l.principal
    return mapOf(
        "id" to l.id, "loanNo" to l.loanNo, "loanType" to l.loanType, "loanTypeCode" to l.loanTypeCode, "principal" to l.principal,
        "interestRate" to l.interestRate, "monthlyAmortization" to sched.first().payment, "totalAmortization" to r2(sched.sumOf { it.payment }),
        "termMonths" to l.termMonths, "startDate" to sched.first().due.toString(), "endDate" to sched.last().due.toString(),
        "remainingBalance" to remaining, "status" to if (remaining == 0.0) "Fully Paid" else "Active",
    )
}

// ---- Training ----

private fun TrainingProgram.from(s: State): LocalDate = s.today().plusDays(startInDays)
private fun TrainingProgram.to(s: State): LocalDate = from(s).plusDays(days - 1)

private fun trainingJson(s: State, t: TrainingProgram, status: String) = mapOf(
    "id" to t.id, "title" to t.title, "status" to status, "type" to t.type, "provider" to t.provider, "venue" to t.venue,
    "dateFrom" to t.from(s).toString(), "dateTo" to t.to(s).toString(), "totalHours" to t.totalHours, "description" to t.description,
)

// ---- Approvals ----

/** One filing waiting for a decision. kind: "leave" | "overtime" | "travel" | "certificate". */
class PendingFiling(val kind: String, val id: Int, val employeeId: Int, val summary: String, val status: String)

/**
 * What the approvals inbox needs from the ESS area, which keeps the filings. ESS sets [filings] (e.g. in essRoutes()).
 * decide: approve/reject one pending filing (a certificate: approve = release); an approved leave is charged to the
 * balance. Throws HttpError 404 (no such filing) / 409 (no longer pending). Returns a message for the app.
 */
interface Filings {
    fun pending(s: State): List<PendingFiling>
    fun decide(s: State, kind: String, id: Int, approve: Boolean, reason: String?, by: Account): String
}

var filings: Filings? = null

/** Others' filings this account may decide: HR roles all, anyone else those of their direct reports. */
private fun inbox(s: State, a: Account): List<PendingFiling> = filings?.pending(s).orEmpty().filter {
    it.employeeId != a.employeeId && (a.role in HR_ROLES || s.employees.find { e -> e.id == it.employeeId }?.supervisorId == a.employeeId)
}

/** For home/summary: what the approvals inbox holds; null for users who approve nothing (no role, no reports' filings). */
fun pendingApprovalsCount(s: State, a: Account): Int? = inbox(s, a).size.takeIf { a.role in APPROVER_ROLES || it > 0 }

private fun decide(req: Req, kind: String, approve: Boolean): Map<String, Any?> {
    val s = req.state
    val a = req.account
    val id = req.param("id")
    val f = filings?.pending(s)?.find { it.kind == kind && it.id == id }
        ?: throw HttpError(409, "This $kind request is no longer pending")
    if (inbox(s, a).none { it.kind == kind && it.id == id }) throw HttpError(403,
        if (f.employeeId == a.employeeId) "You cannot act on your own request" else "Only the employee's supervisor or HR can act on this request")
    val reason = req.str("reason")?.trim()?.takeIf { it.isNotEmpty() }
    if (!approve && kind in setOf("leave", "certificate") && reason == null) throw HttpError(400, "Please give a reason for the rejection")
    return mapOf("message" to filings!!.decide(s, kind, id, approve, reason, a))
}

fun Router.moreRoutes() {
    route("GET", "announcements") { req ->
        val s = req.state
        val a = req.account
        mapOf("canPublish" to (a.role in PUBLISHER_ROLES), "items" to s.more.announcements.filter { visible(s, a, it) }
            .sortedByDescending { ZonedDateTime.parse(it.publishedAt) }.map { n ->
                mapOf("id" to n.id, "title" to n.title, "bodyHtml" to html(n.body), "requiresAcknowledgement" to n.requiresAcknowledgement,
                    "acknowledged" to (a.id in n.acknowledgedBy), "publishedAt" to n.publishedAt,
                    "audience" to if (n.audience == 1) "All employees" else s.department(n.departmentId ?: 0)?.name ?: "Department")
            })
    }

    route("POST", "announcements/{id}/ack") { req ->
        val s = req.state
        val n = s.more.announcements.find { it.id == req.param("id") && visible(s, req.account, it) } ?: throw HttpError(404, "Announcement not found")
        if (!n.acknowledgedBy.add(req.account.id)) return@route mapOf("message" to "Already acknowledged")
        mapOf("message" to "Acknowledged")
    }

    route("POST", "announcements") { req ->
        val s = req.state
        val a = req.account
        if (a.role !in PUBLISHER_ROLES) throw HttpError(403, "Only HR can publish announcements")
        val title = req.str("title")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Enter a title")
        val body = req.str("body")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Enter the announcement text")
        val audience = req.int("audience") ?: 1
        if (audience !in 1..2) throw HttpError(400, "Audience must be 1 (All employees) or 2 (My department)")
        val n = Announcement(s.nextId(), title, body, audience, s.employee(a.employeeId).departmentId.takeIf { audience == 2 },
            req.bool("requiresAcknowledgement") == true, a.id, publishedAt = s.iso(s.clock.instant()), acknowledgedBy = mutableSetOf(a.id))
        s.more.announcements += n
        mapOf("message" to "Announcement published", "id" to n.id)
    }

    route("GET", "loans") { req ->
        val s = req.state
        mapOf("items" to s.more.loans.filter { it.employeeId == req.employee.id }.sortedByDescending { it.id }.map { loanJson(s, it) })
    }

    route("GET", "loans/{id}") { req ->
        val s = req.state
        val l = s.more.loans.find { it.id == req.param("id") && it.employeeId == req.employee.id } ?: throw HttpError(404, "Loan not found")
        mapOf("loan" to loanJson(s, l), "schedule" to loanSchedule(s, l).map {
            mapOf("month" to it.month, "dueDate" to it.due.toString(), "payment" to it.payment, "principalPortion" to it.principal,
                "interestPortion" to it.interest, "balance" to it.balance)
        })
    }

    // Programs not yet over; status as the caller sees it.
    route("GET", "training/programs") { req ->
        val s = req.state
        val me = req.employee.id
        mapOf("items" to s.more.programs.filter { !it.to(s).isBefore(s.today()) }.sortedBy { it.startInDays }.map {
            trainingJson(s, it, when {
                me in it.enrolled -> "Enrolled"
                !it.from(s).isAfter(s.today()) -> "Ongoing"
                it.enrolled.size >= it.slots -> "Full"
                else -> "Open"
            })
        })
    }

    route("GET", "training/my") { req ->
        val s = req.state
        val me = req.employee.id
        mapOf("items" to s.more.programs.filter { me in it.enrolled }.sortedByDescending { it.startInDays }.map {
            trainingJson(s, it, when {
                it.to(s).isBefore(s.today()) -> "Completed"
                !it.from(s).isAfter(s.today()) -> "Ongoing"
                else -> "Enrolled"
            })
        })
    }

    route("POST", "training/{programId}/enroll") { req ->
        val s = req.state
        val me = req.employee.id
        val t = s.more.programs.find { it.id == req.param("programId") } ?: throw HttpError(404, "Training program not found")
        when {
            me in t.enrolled -> throw HttpError(409, "You are already enrolled in ${t.title}")
            !t.from(s).isAfter(s.today()) -> throw HttpError(409, "Enrolment for ${t.title} is closed: it started on ${t.from(s)}")
            t.enrolled.size >= t.slots -> throw HttpError(409, "${t.title} is full")
        }
        t.enrolled += me
        mapOf("message" to "Enrolled in ${t.title}")
    }

    route("GET", "osh/incidents") { req ->
        val me = req.employee.id
        mapOf("items" to req.state.more.incidents.filter { it.employeeId == me }.sortedWith(compareByDescending<OshIncident> { it.incidentDate }.thenByDescending { it.id }).map {
            mapOf("id" to it.id, "incidentDate" to it.incidentDate, "location" to it.location, "description" to it.description,
                "injuryType" to it.injuryType, "status" to it.status)
        })
    }

    route("POST", "osh/incidents") { req ->
        val s = req.state
        val dateText = req.str("incidentDate")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Incident date is required")
        val date = try { LocalDate.parse(dateText.take(10)) } catch (e: Exception) { throw HttpError(400, "Incident date must be yyyy-MM-dd") }
        if (date.isAfter(s.today())) throw HttpError(400, "Incident date cannot be in the future")
        val description = req.str("description")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Describe what happened")
        val lat = req.num("latitude")
        val lon = req.num("longitude")
        val location = req.str("location")?.trim()?.takeIf { it.isNotEmpty() }
            ?: if (lat != null && lon != null) "GPS %.5f, %.5f".format(lat, lon) + (req.num("accuracyMeters")?.let { " (±%.0f m)".format(it) } ?: "") else null
        val i = OshIncident(s.nextId(), req.employee.id, date.toString(), location = location, description = description,
            injuryType = req.str("injuryType")?.trim()?.takeIf { it.isNotEmpty() })
        s.more.incidents += i
        mapOf("message" to "Incident reported", "id" to i.id)
    }

    route("GET", "approvals/inbox") { req ->
        val s = req.state
        val a = req.account
        if (a.role !in APPROVER_ROLES && s.employees.none { it.supervisorId == a.employeeId }) throw HttpError(403, "Only supervisors and HR can approve requests")
        val rows = inbox(s, a)
        listOf("leave", "overtime", "travel", "certificate").associateWith { kind ->
            rows.filter { it.kind == kind }.map { mapOf("id" to it.id, "type" to kind, "employeeName" to s.employee(it.employeeId).fullName, "summary" to it.summary, "status" to it.status) }
        }
    }
    for (kind in listOf("leave", "overtime", "travel")) {
        route("POST", "approvals/$kind/{id}/approve") { decide(it, kind, true) }
        route("POST", "approvals/$kind/{id}/reject") { decide(it, kind, false) }
    }
    route("POST", "approvals/certificate/{id}/release") { decide(it, "certificate", true) }
    route("POST", "approvals/certificate/{id}/reject") { decide(it, "certificate", false) }
}
