// Stand-in for the HRIS server: employee self-service (leave, DTR, payslips, certificates, overtime, travel, documents, PDS, IPCR, career, ID card), seeded from seed-ess.json.
package ph.melvilin.hris.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.util.Base64
import java.util.Collections
import java.util.WeakHashMap
import javax.imageio.ImageIO
import kotlin.math.min

// ---- Records (seed-ess.json uses the same names; a date written "+n"/"-n" is n days from the server's today) ----

interface Owned { val id: Int; val employeeId: Int }

/** positions: [{from, position, salary}] for the service record, oldest first. */
class Employment(val employeeId: Int, val hired: String, val salaryGrade: Int, val monthlySalary: Double, val status: String = "Permanent",
                 val positions: List<Map<String, Any?>> = emptyList())
class LeaveApp(override val id: Int, override val employeeId: Int, val leaveTypeId: Int, var dateFrom: String, var dateTo: String,
               val totalDays: Double, val reason: String?, var status: String, val isWithPay: Boolean = true,
               val halfDayPeriod: Int? = null, var filedDate: String? = null, var remarks: String? = null) : Owned
class OtAuthority(val id: Int, val departmentId: Int, val authorityNo: String, val purpose: String, var dateFrom: String, var dateTo: String)
class OtEntry(override val id: Int, override val employeeId: Int, val authorityId: Int, var date: String, val timeFrom: String,
              val timeTo: String, val rate: Double = 1.25, var status: String) : Owned
class Monetization(override val id: Int, override val employeeId: Int, val leaveTypeId: Int, val daysMonetized: Double, val amount: Double,
                   var status: String, var createdDate: String, var dateApproved: String? = null) : Owned
class CertRequest(override val id: Int, override val employeeId: Int, val type: Int, val purpose: String?, var status: String,
                  var dateRequested: String, var releasedDate: String? = null, var remarks: String? = null) : Owned
class Itinerary(val id: Int, var date: String, val place: String?, val activity: String?, val transportMode: String?, val expenseAmount: Double?)
class ExpenseReport(val id: Int, val totalAmount: Double, val status: String, val submittedDate: String)
class TravelOrder(override val id: Int, override val employeeId: Int, val travelOrderNo: String, val purpose: String, val destination: String?,
                  var dateFrom: String, var dateTo: String, val isLocal: Boolean, val estimatedExpense: Double?, var actualExpense: Double? = null,
                  var status: String, val itineraries: MutableList<Itinerary> = mutableListOf(), var expenseReport: ExpenseReport? = null,
                  var remarks: String? = null) : Owned
class Grievance(override val id: Int, override val employeeId: Int, val caseNo: String, val nature: String, val description: String,
                var dateFiled: String, val resolutionDate: String? = null, val status: String) : Owned
class Category(val id: Int, val name: String)
/** Seeded files carry [lines], rendered as a PDF at start; uploads keep their bytes in [EssState.fileBytes]. */
class DocFile(val id: Int, val fileName: String, val contentType: String = "application/pdf", var uploadedDate: String, val lines: List<String> = emptyList())
class Doc(override val id: Int, override val employeeId: Int, val categoryId: Int?, val title: String, val description: String? = null,
          var status: String, var validFrom: String? = null, val files: MutableList<DocFile> = mutableListOf()) : Owned
class Pds(override val id: Int, override val employeeId: Int, val version: Int, var submittedDate: String?, var spouse: String?, var father: String?,
          var mother: String?, val motherMaidenName: String?, val educationCount: Int = 0, val workExperienceCount: Int = 0,
          val trainingCount: Int = 0, val eligibilityCount: Int = 0) : Owned
class Ipcr(override val id: Int, override val employeeId: Int, val periodYear: Int, val periodSemester: Int, val type: String = "IPCR",
           var status: String, val finalRating: Double? = null, val adjectival: String? = null) : Owned

class EssSeed(
    val employment: List<Employment> = emptyList(), val leaveApplications: List<LeaveApp> = emptyList(),
    val overtimeAuthorities: List<OtAuthority> = emptyList(), val overtime: List<OtEntry> = emptyList(),
    val monetizations: List<Monetization> = emptyList(), val certificateRequests: List<CertRequest> = emptyList(),
    val travelOrders: List<TravelOrder> = emptyList(), val grievances: List<Grievance> = emptyList(),
    val documentCategories: List<Category> = emptyList(), val documents: List<Doc> = emptyList(), val pds: List<Pds> = emptyList(),
    val performance: List<Ipcr> = emptyList(),
    /** Raw career rows, each with an employeeId (left out of the reply): awards, separations, adminCases, idp. */
    val career: Map<String, List<Map<String, Any?>>> = emptyMap(),
    /** Past days of attendance made up for every employee (workdays only, some late, a few absent). */
    val dtrHistoryDays: Int = 100,
)

val CERT_TYPES = mapOf(1 to "Certificate of Employment", 2 to "Service Record", 3 to "Certificate of Leave Credits",
    4 to "Certificate of Compensation", 5 to "Certificate of No Pending Administrative Case", 6 to "Certificate of No Pending Obligation")
val GRIEVANCE_NATURES = mapOf(1 to "Work conditions", 2 to "Interpersonal relations", 3 to "Physical work environment", 4 to "Supervisor actions", 5 to "Other")

/** This area's state, kept beside [State] (see [ess]). The approvals area reaches the filings through [EssFilings]. */
class EssState(seed: EssSeed, s: State) {
    private val today = s.today()
    private fun rel(d: String): String = if (Regex("[+-]\\d+").matches(d)) today.plusDays(d.toLong()).toString() else d
    val employment = seed.employment.associateBy { it.employeeId }
    val leaves = seed.leaveApplications.onEach { it.dateFrom = rel(it.dateFrom); it.dateTo = rel(it.dateTo); it.filedDate = rel(it.filedDate ?: it.dateFrom) }.toMutableList()
    val authorities = seed.overtimeAuthorities.onEach { it.dateFrom = rel(it.dateFrom); it.dateTo = rel(it.dateTo) }
    val overtime = seed.overtime.onEach { it.date = rel(it.date) }.toMutableList()
    val monetizations = seed.monetizations.onEach { it.createdDate = rel(it.createdDate); it.dateApproved = it.dateApproved?.let(::rel) }.toMutableList()
    val certificates = seed.certificateRequests.onEach { it.dateRequested = rel(it.dateRequested); it.releasedDate = it.releasedDate?.let(::rel) }.toMutableList()
    val travel = seed.travelOrders.onEach { t -> t.dateFrom = rel(t.dateFrom); t.dateTo = rel(t.dateTo); t.itineraries.forEach { it.date = rel(it.date) } }.toMutableList()
    val grievances = seed.grievances.onEach { it.dateFiled = rel(it.dateFiled) }.toMutableList()
    val categories = seed.documentCategories
    val documents = seed.documents.toMutableList()
    val fileBytes = mutableMapOf<Int, ByteArray>()
    val pds = seed.pds
    val performance = seed.performance
    val career = seed.career

    init {
        documents.forEach { d -> d.validFrom = d.validFrom?.let(::rel); d.files.forEach { f -> f.uploadedDate = rel(f.uploadedDate); fileBytes[f.id] = Pdf.document(d.title, f.lines) } }
        // Made-up punches for past workdays, so the DTR and payslips have history; real punches (Home.kt) are never overwritten.
        for (e in s.employees) for (back in 1..seed.dtrHistoryDays) {
            val d = s.today().minusDays(back.toLong())
            val n = d.toEpochDay().toInt() + e.id * 7
            if (d.dayOfWeek.value !in s.schedule(e.scheduleId).workDays || s.holiday(d) != null || leaveOn(e.id, d) != null || n % 29 == 0) continue
            s.attendance.putIfAbsent(e.id to d, DayRecord(LocalTime.of(7, 40).plusMinutes((n * 13 % 45).toLong()),
                LocalTime.of(12, n % 4), LocalTime.of(12, 52).plusMinutes((n * 5 % 12).toLong()),
                if (n % 17 == 0) LocalTime.of(16, 30) else LocalTime.of(17, n * 11 % 40)))
        }
    }

    fun salary(employeeId: Int): Double = employment[employeeId]?.monthlySalary ?: 20_000.0
    fun leaveOn(employeeId: Int, d: LocalDate): LeaveApp? =
        leaves.find { it.employeeId == employeeId && it.status == "Approved" && d.toString() in it.dateFrom..it.dateTo }

    companion object {
        /** seed-ess.json beside the main seed file (-Dhris.server.seed, default stubs/server/seed.json); empty if absent. */
        fun load(s: State): EssState {
            val file = File(System.getProperty("hris.server.seed") ?: "stubs/server/seed.json").absoluteFile.resolveSibling("seed-ess.json")
            return EssState(if (file.isFile) JsonIo.moshi.adapter(EssSeed::class.java).fromJson(file.readText()) ?: EssSeed() else EssSeed(), s)
        }
    }
}

private val essStates: MutableMap<State, EssState> = Collections.synchronizedMap(WeakHashMap())
val State.ess: EssState get() = essStates.getOrPut(this) { EssState.load(this) }

// ---- Helpers ----

private fun r2(x: Double) = Math.round(x * 100) / 100.0
private fun peso(x: Double) = "PHP " + "%,.2f".format(x)
private fun day(v: String?, what: String): LocalDate = try { LocalDate.parse(v!!.trim()) } catch (e: Exception) { throw HttpError(400, "$what must be a date (YYYY-MM-DD)") }
private fun clock(v: String?, what: String): LocalTime =
    try { LocalTime.parse(v!!.trim().padStart(5, '0').take(5)) } catch (e: Exception) { throw HttpError(400, "$what must be a time (HH:mm)") }
private fun <T : Owned> List<T>.mine(req: Req): List<T> = filter { it.employeeId == req.employee.id }.sortedByDescending { it.id }
private fun <T : Owned> List<T>.own(req: Req, what: String): T =
    find { it.id == req.param("id") && it.employeeId == req.employee.id } ?: throw HttpError(404, "$what not found")
private fun dates(from: LocalDate, to: LocalDate) = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }
private fun workDays(s: State, e: Employee, from: LocalDate, to: LocalDate): Int =
    dates(from, to).count { it.dayOfWeek.value in s.schedule(e.scheduleId).workDays && s.holiday(it) == null }
private fun typeOf(s: State, id: Int) = s.leaveTypes.find { it.id == id }
private fun credit(s: State, employeeId: Int, typeId: Int) =
    s.leaveCredits.find { it.employeeId == employeeId && it.leaveTypeId == typeId } ?: LeaveCredit(employeeId, typeId).also { s.leaveCredits += it }
/** Balance minus days held by pending leave and monetization of the same type. */
private fun available(s: State, employeeId: Int, type: LeaveType): Double = s.leaveBalance(employeeId, type).balance -
    s.ess.leaves.filter { it.employeeId == employeeId && it.leaveTypeId == type.id && it.status == "Pending" && it.isWithPay }.sumOf { it.totalDays } -
    s.ess.monetizations.filter { it.employeeId == employeeId && it.leaveTypeId == type.id && it.status == "Pending" }.sumOf { it.daysMonetized }
private fun header(s: State, e: Employee) = listOf("Name: ${e.lastName}, ${e.firstName} ${e.middleName.orEmpty()}".trim(), "Employee No.: ${e.employeeNo}",
    "Position: ${e.position}", "Office: ${s.department(e.departmentId)?.name.orEmpty()}", "")

private fun leaveJson(s: State, a: LeaveApp) = mapOf("id" to a.id, "leaveTypeId" to a.leaveTypeId, "leaveType" to typeOf(s, a.leaveTypeId)?.name,
    "dateFrom" to a.dateFrom, "dateTo" to a.dateTo, "totalDays" to a.totalDays, "reason" to a.reason, "status" to a.status)
private fun otJson(s: State, o: OtEntry): Map<String, Any?> {
    val hours = r2((clock(o.timeTo, "").toSecondOfDay() - clock(o.timeFrom, "").toSecondOfDay()) / 3600.0)
    return mapOf("id" to o.id, "authorityId" to o.authorityId, "authorityNo" to s.ess.authorities.find { it.id == o.authorityId }?.authorityNo,
        "date" to o.date, "timeFrom" to o.timeFrom, "timeTo" to o.timeTo, "totalHours" to hours, "rate" to o.rate,
        "amount" to r2(s.ess.salary(o.employeeId) / 22 / 8 * hours * o.rate), "status" to o.status)
}
private fun travelJson(t: TravelOrder, detail: Boolean) = mapOf("id" to t.id, "travelOrderNo" to t.travelOrderNo, "purpose" to t.purpose,
    "destination" to t.destination, "dateFrom" to t.dateFrom, "dateTo" to t.dateTo, "isLocal" to t.isLocal, "estimatedExpense" to t.estimatedExpense,
    "actualExpense" to t.actualExpense, "status" to t.status) + if (detail) mapOf("itineraries" to t.itineraries, "expenseReport" to t.expenseReport) else emptyMap()
private fun certJson(c: CertRequest) = mapOf("id" to c.id, "certificateType" to CERT_TYPES[c.type], "purpose" to c.purpose, "status" to c.status,
    "dateRequested" to c.dateRequested, "releasedDate" to c.releasedDate)
private fun docJson(s: State, d: Doc) = mapOf("id" to d.id, "title" to d.title, "documentType" to s.ess.categories.find { it.id == d.categoryId }?.name,
    "status" to d.status, "validFrom" to d.validFrom, "summary" to "${d.files.size} file(s)" + (d.description?.let { " - $it" } ?: ""))
/** Career rows without the owner key; whole-number values written as integers. */
private fun careerRows(req: Req, key: String) = req.state.ess.career[key].orEmpty().filter { (it["employeeId"] as? Number)?.toInt() == req.employee.id }
    .map { row -> tidy(row.filterKeys { it != "employeeId" }) as Map<String, Any?> }
private fun tidy(v: Any?): Any? = when (v) {
    is Double -> if (v % 1.0 == 0.0 && v < 1e12) v.toLong() else v
    is Map<*, *> -> v.mapValues { tidy(it.value) }
    is List<*> -> v.map(::tidy)
    else -> v
}

/** Monthly withholding tax (TRAIN table from 2023) on taxable pay. */
private fun withholding(t: Double): Double = when {
    t <= 20_833 -> 0.0
    t <= 33_332 -> (t - 20_833) * 0.15
    t <= 66_666 -> 1_875 + (t - 33_333) * 0.20
    // In this stub, taxable pay above 166,666 is always taxed at the 30% rate. The TRAIN table
    // from 2023 instead caps that bracket at 666,666 and taxes anything above it at 183,541.80
    // plus 35% of the excess over 666,667.
    t <= 166_666 -> 8_541.80 + (t - 66_667) * 0.25
    else -> 33_541.80 + (t - 166_667) * 0.30
}

/** Payslip lines of one month: earnings and deductions. Tardiness comes from the DTR of that month. */
private fun payslipLines(s: State, e: Employee, ym: YearMonth): Pair<List<Pair<String, Double>>, List<Pair<String, Double>>> {
    val basic = s.ess.salary(e.id)
    val tardy = dates(ym.atDay(1), ym.atEndOfMonth()).sumOf { d -> s.attendance[e.id to d]?.let { DayFigures(s, e, d, it).run { late + undertime } } ?: 0 }
    val tardyPay = r2(basic / 22 / 8 / 60 * tardy)
    val gsis = r2(basic * 0.09)
    val philHealth = r2(min(basic, 100_000.0) * 0.025)
    val tax = r2(withholding(basic - tardyPay - gsis - philHealth - 200))
    return listOf("Basic salary" to basic, "PERA" to 2_000.0) to
        listOf("Tardiness/undertime ($tardy min)" to tardyPay, "GSIS premium (9%)" to gsis, "PhilHealth (2.5%)" to philHealth, "Pag-IBIG" to 200.0, "Withholding tax" to tax)
}
/** payrollEntryId = (yyyyMM - 200000) * 100 + employeeId, for the last three completed months. */
private fun payslipMonths(s: State) = (1L..3L).map { YearMonth.from(s.today()).minusMonths(it) }
private fun payslipId(ym: YearMonth, e: Employee) = (ym.year * 100 + ym.monthValue - 200_000) * 100 + e.id

private fun idPhoto(e: Employee): String {
    val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().apply {
        color = Color.getHSBColor(e.id * 0.17f, 0.35f, 0.9f); fillRect(0, 0, 96, 96)
        color = Color(70, 70, 90); fillOval(30, 14, 36, 36); fillOval(14, 56, 68, 60); dispose()
    }
    return "data:image/png;base64," + Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray())
}

/** Finds the one multipart boundary from the body's first line, then the parts: name, file name, content type, bytes. */
private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)
private fun multipart(body: ByteArray): List<Part> {
    val text = String(body, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n").takeIf { it.startsWith("--") } ?: throw HttpError(400, "Expected a multipart/form-data body")
    return text.split(boundary).drop(1).filter { it.startsWith("\r\n") }.map { raw ->
        val head = raw.substring(2).substringBefore("\r\n\r\n")
        val content = raw.substring(2).substringAfter("\r\n\r\n").removeSuffix("\r\n")
        fun attr(n: String) = Regex("$n=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val type = Regex("(?im)^content-type:\\s*([^;\\r\\n]+)").find(head)?.groupValues?.get(1)?.trim()
        Part(attr("name").orEmpty(), attr("filename"), type, content.toByteArray(Charsets.ISO_8859_1))
    }
}

// ---- Decisions taken in the approvals area (More.kt) ----

object EssFilings : Filings {
    override fun pending(s: State): List<PendingFiling> = with(s.ess) {
        leaves.filter { it.status == "Pending" }.map { PendingFiling("leave", it.id, it.employeeId,
            "${typeOf(s, it.leaveTypeId)?.name}: ${it.dateFrom} to ${it.dateTo} (${it.totalDays} day(s))", it.status) } +
        overtime.filter { it.status == "Pending" }.map { PendingFiling("overtime", it.id, it.employeeId, "Overtime ${it.date} ${it.timeFrom}-${it.timeTo}", it.status) } +
        travel.filter { it.status == "Pending" }.map { PendingFiling("travel", it.id, it.employeeId, "${it.travelOrderNo}: ${it.purpose} (${it.dateFrom} to ${it.dateTo})", it.status) } +
        certificates.filter { it.status == "Pending" }.map { PendingFiling("certificate", it.id, it.employeeId, "${CERT_TYPES[it.type]}: ${it.purpose.orEmpty()}", it.status) }
    }

    /** Approve/reject (certificate: release/reject). An approved leave with pay is charged to the balance; an approved monetization too. */
    override fun decide(s: State, kind: String, id: Int, approve: Boolean, reason: String?, by: Account): String {
        val ess = s.ess
        val record: Any = when (kind) {
            "leave" -> ess.leaves; "overtime" -> ess.overtime; "travel" -> ess.travel; "certificate" -> ess.certificates
            "monetization" -> ess.monetizations; else -> throw HttpError(404, "Unknown kind $kind")
        }.let { list -> (list as List<*>).find { (it as Owned).id == id } } ?: throw HttpError(404, "No $kind request #$id")
        val status = when (record) { is LeaveApp -> record.status; is OtEntry -> record.status; is TravelOrder -> record.status
            is CertRequest -> record.status; is Monetization -> record.status; else -> "" }
        if (status != "Pending") throw HttpError(409, "This $kind request is already $status")
        val verdict = if (!approve) "Rejected" else if (kind == "certificate") "Released" else "Approved"
        when (record) {
            is LeaveApp -> {
                val type = typeOf(s, record.leaveTypeId)
                if (approve && record.isWithPay && type != null) {
                    if (s.leaveBalance(record.employeeId, type).balance < record.totalDays) throw HttpError(409, "Not enough ${type.name} balance left to approve this leave")
                    credit(s, record.employeeId, type.id).used += record.totalDays
                }
                record.status = verdict; record.remarks = reason
            }
            is OtEntry -> record.status = verdict
            is TravelOrder -> { record.status = verdict; record.remarks = reason }
            is CertRequest -> { record.status = verdict; record.remarks = reason; if (approve) record.releasedDate = s.today().toString() }
            is Monetization -> {
                if (approve) credit(s, record.employeeId, record.leaveTypeId).used += record.daysMonetized
                record.status = verdict; if (approve) record.dateApproved = s.today().toString()
            }
        }
        return "${kind.replaceFirstChar { it.uppercase() }} request #$id ${verdict.lowercase()}"
    }
}

// ---- Routes ----

fun Router.essRoutes() {
    filings = EssFilings

    route("GET", "ess/leave/balances") { req ->
        val s = req.state
        val year = s.today().year
        mapOf("year" to year, "items" to s.leaveTypes.map { t ->
            val b = s.leaveBalance(req.employee.id, t, year)
            mapOf("leaveTypeId" to t.id, "code" to t.code, "name" to t.name, "year" to year, "earned" to b.earned, "used" to b.used,
                "carryOver" to b.carryOver, "balance" to b.balance)
        })
    }
    route("GET", "ess/leave/applications") { req -> mapOf("items" to req.state.ess.leaves.mine(req).map { leaveJson(req.state, it) }) }

    // Rules: known type, from <= to, no start in the past (sick leave: up to 30 days back), working days only,
    // half day = one day, no overlap with pending/approved leave, with pay: balance less pending holds covers the days.
    route("POST", "ess/leave/applications") { req ->
        val (s, e) = req.state to req.employee
        val type = typeOf(s, req.int("leaveTypeId") ?: 0) ?: throw HttpError(400, "Choose a leave type")
        val (from, to) = day(req.str("dateFrom"), "From") to day(req.str("dateTo"), "To")
        val reason = req.str("reason")?.trim().orEmpty()
        val halfDay = req.bool("isHalfDay") == true
        val withPay = req.bool("isWithPay") != false
        when {
            to < from -> throw HttpError(400, "The end date must not be before the start date")
            type.code == "SL" && from < s.today().minusDays(30) -> throw HttpError(400, "Sick leave can be filed at most 30 days after the absence")
            type.code != "SL" && from < s.today() -> throw HttpError(400, "${type.name} cannot start in the past")
            halfDay && from != to -> throw HttpError(400, "A half-day leave must start and end on the same day")
            reason.isEmpty() -> throw HttpError(400, "Please give a reason for your leave")
        }
        val workDays = workDays(s, e, from, to)
        if (workDays == 0) throw HttpError(400, "The chosen dates have no working days")
        val days = if (halfDay) 0.5 else workDays.toDouble()
        s.ess.leaves.find { it.employeeId == e.id && it.status in setOf("Pending", "Approved") && it.dateFrom <= to.toString() && it.dateTo >= from.toString() }
            ?.let { throw HttpError(409, "You already have a ${it.status.lowercase()} leave from ${it.dateFrom} to ${it.dateTo}") }
        val left = available(s, e.id, type)
        if (withPay && days > left) throw HttpError(409, "Not enough ${type.name} balance: $left day(s) available, $days requested")
        val a = LeaveApp(s.nextId(), e.id, type.id, from.toString(), to.toString(), days, reason, "Pending", withPay,
            if (halfDay) req.int("halfDayPeriod") ?: 1 else null, s.today().toString())
        s.ess.leaves += a
        Reply(201, mapOf("id" to a.id, "status" to a.status, "totalDays" to days,
            "message" to "Leave filed: $days day(s) of ${type.name}, waiting for approval"))
    }

    // Pending leave is withdrawn; approved leave that has not started yet is cancelled and its days go back to the balance.
    route("POST", "ess/leave/applications/{id}/cancel") { req ->
        val s = req.state
        val a = s.ess.leaves.own(req, "Leave application")
        when {
            a.status == "Pending" -> Unit
            a.status == "Approved" && a.dateFrom > s.today().toString() ->
                if (a.isWithPay && typeOf(s, a.leaveTypeId) != null) credit(s, a.employeeId, a.leaveTypeId).used -= a.totalDays
            else -> throw HttpError(409, "Only pending leave, or approved leave that has not started, can be cancelled (this one is ${a.status})")
        }
        a.status = "Cancelled"
        mapOf("id" to a.id, "status" to a.status, "message" to "Leave request cancelled")
    }

    route("GET", "ess/leave/applications/{id}/form") { req ->
        val (s, e) = req.state to req.employee
        val a = s.ess.leaves.own(req, "Leave application")
        val t = typeOf(s, a.leaveTypeId)!!
        val b = s.leaveBalance(e.id, t)
        Pdf.reply(Pdf.document("Application for Leave (CS Form No. 6) - No. ${a.id}", header(s, e) + listOf(
            "Date of filing: ${a.filedDate}", "Salary: ${peso(s.ess.salary(e.id))} a month", "",
            "Type of leave: ${t.name}", "Inclusive dates: ${a.dateFrom} to ${a.dateTo}" + (a.halfDayPeriod?.let { if (it == 2) " (afternoon)" else " (morning)" } ?: ""),
            "Number of working days applied for: ${a.totalDays}", "Commutation: ${if (a.isWithPay) "with pay" else "without pay"}",
            "Details: ${a.reason.orEmpty()}", "", "Certification of leave credits as of ${s.today()}:",
            "  ${t.name}: earned ${b.earned}, carried over ${b.carryOver}, used ${b.used}, balance ${b.balance}", "",
            "Status: ${a.status}" + (a.remarks?.let { " - $it" } ?: ""))))
    }

    route("GET", "ess/leave/card") { req ->
        val (s, e) = req.state to req.employee
        val year = req.qInt("year") ?: s.today().year
        val lines = header(s, e) + s.leaveTypes.flatMap { t ->
            val b = s.leaveBalance(e.id, t, year)
            val taken = s.ess.leaves.filter { it.employeeId == e.id && it.leaveTypeId == t.id && it.dateFrom.startsWith("$year") && it.status == "Approved" }
            listOf("${t.name} (${t.code})", "  Carried over: ${b.carryOver}   Earned: ${b.earned}   Used: ${b.used}   Balance: ${b.balance}") +
                taken.map { "  ${it.dateFrom} to ${it.dateTo}: ${it.totalDays} day(s) - ${it.reason.orEmpty()}" } + ""
        }
        Pdf.reply(Pdf.document("Leave Card $year", lines))
    }

    // ---- Overtime ----
    route("GET", "ess/overtime/authorities") { req ->
        val mine = req.q("scopeToMyDepartment") != "false"
        mapOf("items" to req.state.ess.authorities.filter { !mine || it.departmentId == req.employee.departmentId }.map {
            mapOf("id" to it.id, "authorityNo" to it.authorityNo, "purpose" to it.purpose, "dateFrom" to it.dateFrom, "dateTo" to it.dateTo)
        })
    }
    route("GET", "ess/overtime") { req -> mapOf("items" to req.state.ess.overtime.mine(req).map { otJson(req.state, it) }) }
    route("POST", "ess/overtime") { req ->
        val (s, e) = req.state to req.employee
        val id = req.int("authorityId") ?: throw HttpError(400, "Choose an overtime authority")
        val auth = s.ess.authorities.find { it.id == id && it.departmentId == e.departmentId } ?: throw HttpError(404, "Overtime authority #$id not found for your office")
        val date = day(req.str("date"), "Date").toString()
        val (from, to) = clock(req.str("timeFrom"), "From") to clock(req.str("timeTo"), "To")
        val rate = req.num("rate") ?: 1.25
        when {
            date !in auth.dateFrom..auth.dateTo -> throw HttpError(400, "The date must fall within ${auth.authorityNo} (${auth.dateFrom} to ${auth.dateTo})")
            to <= from -> throw HttpError(400, "The end time must be after the start time")
            rate <= 0 -> throw HttpError(400, "Rate must be greater than zero")
            s.ess.overtime.any { it.employeeId == e.id && it.date == date && it.status != "Rejected" } -> throw HttpError(409, "You already filed overtime for $date")
        }
        val o = OtEntry(s.nextId(), e.id, auth.id, date, from.toString(), to.toString(), rate, "Pending")
        s.ess.overtime += o
        Reply(201, mapOf("id" to o.id, "status" to o.status, "message" to "Overtime filed: ${otJson(s, o)["totalHours"]} hour(s) on $date"))
    }

    // ---- Monetization: vacation or sick leave, at most 10 days a year, within the balance ----
    route("GET", "ess/monetization") { req ->
        mapOf("items" to req.state.ess.monetizations.mine(req).map { m -> mapOf("id" to m.id, "leaveTypeId" to m.leaveTypeId,
            "leaveType" to typeOf(req.state, m.leaveTypeId)?.name, "daysMonetized" to m.daysMonetized, "amount" to m.amount, "status" to m.status,
            "dateApproved" to m.dateApproved, "createdDate" to m.createdDate) })
    }
    route("POST", "ess/monetization") { req ->
        val (s, e) = req.state to req.employee
        val type = typeOf(s, req.int("leaveTypeId") ?: 0)?.takeIf { it.code in setOf("VL", "SL") } ?: throw HttpError(400, "Only vacation or sick leave can be monetized")
        val days = req.num("daysMonetized") ?: 0.0
        val thisYear = s.ess.monetizations.filter { it.employeeId == e.id && it.status != "Rejected" && it.createdDate.startsWith("${s.today().year}") }.sumOf { it.daysMonetized }
        val left = available(s, e.id, type)
        when {
            days <= 0 -> throw HttpError(400, "Days must be greater than zero")
            thisYear + days > 10 -> throw HttpError(409, "At most 10 days can be monetized a year; $thisYear already filed")
            days > left -> throw HttpError(409, "Not enough ${type.name} balance: $left day(s) available, $days requested")
        }
        val m = Monetization(s.nextId(), e.id, type.id, days, r2(s.ess.salary(e.id) * 0.0481927 * days), "Pending", s.today().toString())
        s.ess.monetizations += m
        Reply(201, mapOf("id" to m.id, "status" to m.status, "amount" to m.amount, "message" to "Monetization of $days day(s) filed: ${peso(m.amount)}"))
    }

    // ---- DTR: punches (real and made-up past days) of one month, up to today ----
    route("GET", "ess/dtr") { req ->
        val (s, e) = req.state to req.employee
        val month = req.qInt("month") ?: s.today().monthValue
        if (month !in 1..12) throw HttpError(400, "month must be 1 to 12")
        val ym = YearMonth.of(req.qInt("year") ?: s.today().year, month)
        fun hm(t: LocalTime?) = t?.toString()?.take(5)
        mapOf("year" to ym.year, "month" to ym.monthValue, "items" to dates(ym.atDay(1), minOf(ym.atEndOfMonth(), s.today())).map { d ->
            val r = s.attendance[e.id to d]
            val f = DayFigures(s, e, d, r ?: DayRecord())
            val leave = s.ess.leaveOn(e.id, d)
            mapOf("id" to d.toEpochDay().toInt(), "date" to d.toString(), "timeIn1" to hm(r?.login), "timeOut1" to hm(r?.breakOut),
                "timeIn2" to hm(r?.breakIn), "timeOut2" to hm(r?.logout), "lateMinutes" to f.late, "undertimeMinutes" to f.undertime,
                "isAbsent" to (f.absent && leave == null), "remarks" to listOfNotNull(f.holiday?.let { "Holiday: ${it.name}" },
                    "Rest day".takeIf { f.holiday == null && !f.workday }, leave?.let { "On leave: ${typeOf(s, it.leaveTypeId)?.name}" },
                    "Punched outside the office area".takeIf { r?.outsideOffice == true }).joinToString("; ").ifEmpty { null })
        }.toList())
    }

    route("GET", "schedule/me") { req ->
        val c = req.state.schedule(req.employee.scheduleId)
        mapOf("schedule" to mapOf("id" to c.id, "code" to c.code, "name" to c.name, "timeIn" to c.timeIn, "timeOut" to c.timeOut,
            "breakStart" to c.breakStart, "breakEnd" to c.breakEnd, "totalHours" to c.totalHours, "isFlexible" to c.isFlexible))
    }
    route("GET", "schedule/holidays") { req ->
        val year = req.qInt("year") ?: req.state.today().year
        mapOf("year" to year, "items" to req.state.holidaysOf(year).map { (d, h) -> mapOf("id" to h.id, "date" to d.toString(), "name" to h.name, "type" to h.type) })
    }

    // ---- Payslips ----
    route("GET", "ess/payslips") { req ->
        val (s, e) = req.state to req.employee
        mapOf("items" to payslipMonths(s).map { ym ->
            val (earn, ded) = payslipLines(s, e, ym)
            val gross = earn.sumOf { it.second }
            mapOf("payrollEntryId" to payslipId(ym, e), "periodId" to ym.year * 100 + ym.monthValue, "year" to ym.year, "month" to ym.monthValue,
                "cutoffStart" to ym.atDay(1).toString(), "cutoffEnd" to ym.atEndOfMonth().toString(), "grossPay" to r2(gross), "netPay" to r2(gross - ded.sumOf { it.second }))
        })
    }
    route("GET", "ess/payslips/{payrollEntryId}/download") { req ->
        val (s, e) = req.state to req.employee
        val id = req.params["payrollEntryId"]?.toIntOrNull()
        val ym = payslipMonths(s).find { payslipId(it, e) == id } ?: throw HttpError(404, "Payslip not found")
        val (earn, ded) = payslipLines(s, e, ym)
        fun rows(l: List<Pair<String, Double>>) = l.map { "  ${it.first.padEnd(40)} ${peso(it.second)}" }
        val gross = earn.sumOf { it.second }
        Pdf.reply(Pdf.document("Payslip - ${ym.month.name.lowercase().replaceFirstChar { it.uppercase() }} ${ym.year}", header(s, e) +
            listOf("Period: ${ym.atDay(1)} to ${ym.atEndOfMonth()}", "", "Earnings") + rows(earn) + listOf("  Gross pay: ${peso(gross)}", "", "Deductions") +
            rows(ded) + listOf("  Total deductions: ${peso(ded.sumOf { it.second })}", "", "NET PAY: ${peso(gross - ded.sumOf { it.second })}")))
    }

    // ---- Certificates and instant documents ----
    route("GET", "ess/certificate-requests") { req -> mapOf("items" to req.state.ess.certificates.mine(req).map(::certJson)) }
    route("POST", "ess/certificate-request") { req ->
        val s = req.state
        val type = req.int("certificateType")?.takeIf { it in CERT_TYPES } ?: throw HttpError(400, "Choose a certificate type")
        val purpose = req.str("purpose")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Please state the purpose of the request")
        if (s.ess.certificates.any { it.employeeId == req.employee.id && it.type == type && it.status == "Pending" })
            throw HttpError(409, "You already have a pending request for a ${CERT_TYPES[type]}")
        val c = CertRequest(s.nextId(), req.employee.id, type, purpose, "Pending", s.today().toString())
        s.ess.certificates += c
        Reply(201, certJson(c) + ("message" to "Request for a ${CERT_TYPES[type]} submitted"))
    }
    route("GET", "ess/documents/coe") { req ->
        val (s, e) = req.state to req.employee
        val job = s.ess.employment[e.id]
        Pdf.reply(Pdf.document("Certificate of Employment", listOf("TO WHOM IT MAY CONCERN:", "",
            "This is to certify that ${e.firstName.uppercase()} ${e.middleName?.take(1)?.plus(". ").orEmpty()}${e.lastName.uppercase()} (Employee No. ${e.employeeNo})",
            "has been employed in the Municipal Government of Melvilin since ${job?.hired ?: "-"} and is presently",
            "a ${job?.status ?: "Permanent"} ${e.position} of the ${s.department(e.departmentId)?.name}, with a monthly salary of ${peso(s.ess.salary(e.id))}.", "",
            "This certification is issued on ${s.today()} upon the request of the employee" + (req.q("purpose")?.let { " for $it." } ?: "."), "", "",
            "MARIA R. SANTOS", "Human Resource Management Officer IV")))
    }
    route("GET", "ess/documents/service-record") { req ->
        val (s, e) = req.state to req.employee
        val job = s.ess.employment[e.id]
        val rows = job?.positions?.takeIf { it.isNotEmpty() } ?: listOf(mapOf("from" to (job?.hired ?: "-"), "position" to e.position, "salary" to s.ess.salary(e.id)))
        Pdf.reply(Pdf.document("Service Record", header(s, e) + listOf("Date of birth: ${e.dateOfBirth}", "", "From        To          Designation / Status / Annual salary") +
            rows.mapIndexed { i, r -> "${r["from"]}  ${(rows.getOrNull(i + 1)?.get("from") ?: "present").toString().padEnd(10)}  ${r["position"]} / ${job?.status ?: "Permanent"} / " +
                peso((r["salary"] as? Number)?.toDouble()?.times(12) ?: 0.0) } + listOf("", "Issued on ${s.today()}.")))
    }

    // ---- Travel ----
    route("GET", "ess/travel") { req -> mapOf("items" to req.state.ess.travel.mine(req).map { travelJson(it, false) }) }
    route("GET", "ess/travel/{id}") { req -> travelJson(req.state.ess.travel.own(req, "Travel order"), true) }
    route("POST", "ess/travel") { req ->
        val s = req.state
        val purpose = req.str("purpose")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Purpose is required")
        val (from, to) = day(req.str("dateFrom"), "From") to day(req.str("dateTo"), "To")
        val estimate = req.num("estimatedExpense")
        when {
            to < from -> throw HttpError(400, "The end date must not be before the start date")
            from < s.today() -> throw HttpError(400, "Travel cannot start in the past")
            estimate != null && estimate < 0 -> throw HttpError(400, "Estimated expense cannot be negative")
        }
        val id = s.nextId()
        val t = TravelOrder(id, req.employee.id, "TO-${s.today().year}-%04d".format(id), purpose, req.str("destination")?.trim(), from.toString(),
            to.toString(), req.bool("isLocal") ?: true, estimate, status = "Pending")
        s.ess.travel += t
        Reply(201, travelJson(t, false) + ("message" to "Travel order ${t.travelOrderNo} filed, waiting for approval"))
    }
    route("POST", "ess/travel/{id}/itineraries") { req ->
        val s = req.state
        val t = s.ess.travel.own(req, "Travel order")
        val d = day(req.str("date"), "Date").toString()
        val amount = req.num("expenseAmount")
        when {
            t.status in setOf("Rejected", "Cancelled") -> throw HttpError(409, "Itineraries cannot be added to a ${t.status.lowercase()} travel order")
            t.expenseReport != null -> throw HttpError(409, "The expense report of this travel order was already submitted")
            d !in t.dateFrom..t.dateTo -> throw HttpError(400, "The date must be within the travel dates (${t.dateFrom} to ${t.dateTo})")
            amount != null && amount < 0 -> throw HttpError(400, "Expense cannot be negative")
        }
        Itinerary(s.nextId(), d, req.str("place"), req.str("activity"), req.str("transportMode"), amount).also { t.itineraries += it }
    }
    // Before submission: a draft totalled from the itineraries.
    route("GET", "ess/travel/{id}/expense-report") { req ->
        val t = req.state.ess.travel.own(req, "Travel order")
        t.expenseReport ?: mapOf("totalAmount" to r2(t.itineraries.sumOf { it.expenseAmount ?: 0.0 }), "status" to "Draft")
    }
    route("POST", "ess/travel/{id}/expense-report") { req ->
        val s = req.state
        val t = s.ess.travel.own(req, "Travel order")
        val total = req.num("totalAmount") ?: 0.0
        when {
            t.status != "Approved" -> throw HttpError(409, "Only an approved travel order can have an expense report (this one is ${t.status})")
            t.expenseReport != null -> throw HttpError(409, "An expense report was already submitted on ${t.expenseReport?.submittedDate}")
            t.dateTo >= s.today().toString() -> throw HttpError(409, "The expense report can be submitted after the travel ends (${t.dateTo})")
            total <= 0 -> throw HttpError(400, "Total amount must be greater than zero")
        }
        t.actualExpense = total
        ExpenseReport(s.nextId(), total, "Submitted", s.today().toString()).also { t.expenseReport = it }
    }

    // ---- Grievances ----
    route("GET", "ess/grievances") { req -> mapOf("items" to req.state.ess.grievances.mine(req)) }
    route("POST", "ess/grievances") { req ->
        val s = req.state
        val nature = GRIEVANCE_NATURES[req.int("nature") ?: 0] ?: throw HttpError(400, "Choose the nature of the grievance")
        val text = req.str("description")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Please describe your grievance")
        val id = s.nextId()
        val g = Grievance(id, req.employee.id, "GRV-${s.today().year}-%04d".format(id), nature, text, s.today().toString(), status = "Filed")
        s.ess.grievances += g
        Reply(201, mapOf("id" to g.id, "caseNo" to g.caseNo, "status" to g.status, "message" to "Grievance ${g.caseNo} filed"))
    }

    // ---- Documents: uploads keep their bytes; downloads return them ----
    route("GET", "documents/categories") { req -> mapOf("items" to req.state.ess.categories) }
    route("GET", "documents") { req -> mapOf("items" to req.state.ess.documents.mine(req).map { docJson(req.state, it) }) }
    route("GET", "documents/{id}/files") { req ->
        val s = req.state
        val d = s.ess.documents.own(req, "Document")
        mapOf("documentId" to d.id, "items" to d.files.mapIndexed { i, f -> mapOf("id" to f.id, "fileName" to f.fileName, "contentType" to f.contentType,
            "fileSize" to (s.ess.fileBytes[f.id]?.size ?: 0), "pageNumber" to i + 1, "uploadedDate" to f.uploadedDate) })
    }
    route("POST", "documents") { req ->
        val s = req.state
        val parts = multipart(req.body)
        fun text(n: String) = parts.find { it.name == n && it.fileName == null }?.bytes?.toString(Charsets.UTF_8)?.trim()?.takeIf { it.isNotEmpty() }
        val title = text("title") ?: throw HttpError(400, "Title is required")
        val categoryId = text("categoryId")?.let { c -> c.toIntOrNull()?.takeIf { id -> s.ess.categories.any { it.id == id } } ?: throw HttpError(400, "Unknown document category") }
        val files = parts.filter { it.fileName != null && it.bytes.isNotEmpty() }
        when {
            files.isEmpty() -> throw HttpError(400, "Choose at least one file to upload")
            files.any { it.bytes.size > 10 * 1024 * 1024 } -> throw HttpError(400, "Each file must be at most 10 MB")
        }
        val d = Doc(s.nextId(), req.employee.id, categoryId, title, text("description"), "Submitted", s.today().toString())
        files.forEach { p ->
            val type = p.contentType?.takeIf { it != "application/octet-stream" } ?: when (p.fileName!!.substringAfterLast('.').lowercase()) {
                "pdf" -> "application/pdf"; "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; else -> "application/octet-stream" }
            val f = DocFile(s.nextId(), p.fileName!!, type, s.today().toString())
            d.files += f
            s.ess.fileBytes[f.id] = p.bytes
        }
        s.ess.documents += d
        Reply(201, mapOf("id" to d.id, "title" to d.title, "fileCount" to d.files.size))
    }
    fun fileReply(req: Req, fileId: Int?): Reply {
        val d = req.state.ess.documents.own(req, "Document")
        val f = (if (fileId == null) d.files.firstOrNull() else d.files.find { it.id == fileId }) ?: throw HttpError(404, "File not found")
        return Reply(200, req.state.ess.fileBytes[f.id] ?: ByteArray(0), f.contentType)
    }
    route("GET", "documents/{id}/download") { req -> fileReply(req, null) }
    route("GET", "documents/{id}/files/{fileId}/download") { req -> fileReply(req, req.params["fileId"]?.toIntOrNull() ?: -1) }

    // ---- PDS: the latest sheet's family names can be edited ----
    route("GET", "ess/pds") { req -> mapOf("items" to req.state.ess.pds.mine(req).map { mapOf("id" to it.id, "version" to it.version, "submittedDate" to it.submittedDate) }) }
    route("GET", "ess/pds/{id}") { req -> req.state.ess.pds.own(req, "PDS") }
    route("PUT", "ess/pds/{id}") { req ->
        val p = req.state.ess.pds.own(req, "PDS")
        if (req.state.ess.pds.mine(req).maxByOrNull { it.version } !== p) throw HttpError(409, "Only your latest PDS can be edited")
        fun value(n: String) = if (n in req.json) req.str(n)?.trim()?.takeIf { it.isNotEmpty() } else null
        if ("mother" in req.json && value("mother") == null) throw HttpError(400, "Mother's name cannot be empty")
        if ("father" in req.json) p.father = value("father")
        if ("mother" in req.json) p.mother = value("mother")
        if ("spouse" in req.json) p.spouse = value("spouse")
        p.submittedDate = req.state.today().toString()
        p
    }

    // ---- Performance (IPCR) ----
    route("GET", "ess/performance") { req -> mapOf("items" to req.state.ess.performance.mine(req)) }
    route("POST", "ess/performance/{id}/submit") { req ->
        val i = req.state.ess.performance.own(req, "IPCR")
        if (i.status != "Draft") throw HttpError(409, "Only a draft IPCR can be submitted (this one is ${i.status})")
        i.status = "Submitted"
        mapOf("id" to i.id, "status" to i.status, "message" to "IPCR ${i.periodYear} semester ${i.periodSemester} submitted to your rater")
    }

    // ---- Career: seeded rows; loyalty and step increments follow from the hire date ----
    route("GET", "career/awards") { req -> mapOf("items" to careerRows(req, "awards")) }
    route("GET", "career/separations") { req -> mapOf("items" to careerRows(req, "separations")) }
    route("GET", "career/admin-cases") { req -> mapOf("items" to careerRows(req, "adminCases")) }
    route("GET", "career/idp") { req -> mapOf("items" to careerRows(req, "idp").map { r ->
        r.filterKeys { it != "competencies" } + ("competencyCount" to (r["competencies"] as? List<*>)?.size) }) }
    route("GET", "career/idp/{id}") { req ->
        careerRows(req, "idp").find { (it["id"] as? Number)?.toInt() == req.param("id") } ?: throw HttpError(404, "Development plan not found")
    }
    route("GET", "career/loyalty") { req ->
        val hired = req.state.ess.employment[req.employee.id]?.hired?.let(LocalDate::parse)
        mapOf("items" to generateSequence(10) { it + 5 }.takeWhile { y -> hired != null && !hired.plusYears(y.toLong()).isAfter(req.state.today()) }.map { y ->
            mapOf("id" to req.employee.id * 100 + y, "yearsOfService" to y, "awardDate" to hired!!.plusYears(y.toLong()).toString(),
                "incentive" to if (y == 10) 10_000.0 else 5_000.0, "remarks" to "Loyalty award for $y years of service")
        }.toList().reversed())
    }
    route("GET", "career/step-increments") { req ->
        val s = req.state
        val job = s.ess.employment[req.employee.id] ?: return@route mapOf("items" to emptyList<Any>())
        val hired = LocalDate.parse(job.hired)
        val granted = (1..7).map { it to hired.plusYears(3L * it) }.filter { !it.second.isAfter(s.today()) }
        mapOf("items" to granted.map { (n, d) -> mapOf("fromStep" to n, "toStep" to n + 1, "salaryGrade" to job.salaryGrade, "effectiveDate" to d.toString(),
            "basis" to "Length of service (3 years)", "status" to "Granted",
            "nextDueDate" to hired.plusYears(3L * (n + 1)).toString().takeIf { n == granted.size && n < 7 }) }.reversed())
    }

    route("GET", "id-card") { req ->
        val (s, e) = req.state to req.employee
        val sig = MessageDigest.getInstance("SHA-256").digest("melvilin-id:${e.id}:${e.employeeNo}".toByteArray()).take(6).joinToString("") { "%02x".format(it) }
        mapOf("employeeNo" to e.employeeNo, "fullName" to listOfNotNull(e.firstName, e.middleName?.take(1)?.plus("."), e.lastName).joinToString(" "),
            "department" to s.department(e.departmentId)?.name, "position" to e.position, "photoUrl" to idPhoto(e), "email" to e.email,
            "qrPayload" to "HRIS-ID|${e.employeeNo}|${e.lastName}, ${e.firstName}|$sig", "workScheduleName" to s.schedule(e.scheduleId).name)
    }
}
