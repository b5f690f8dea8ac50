// Stand-in for the HRIS server: in-memory state, seeded from stubs/server/seed.json.
package ph.melvilin.hris.server

import com.squareup.moshi.Json
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// ---- Seeded records (field names = keys in seed.json) ----------------------------------------

data class Office(val name: String, val latitude: Double, val longitude: Double, val radiusMeters: Double)
data class Department(val id: Int, val name: String)

/** Times are "HH:mm"; workDays are ISO days of week (1 = Monday). */
data class Schedule(
    val id: Int, val code: String, val name: String, val timeIn: String, val timeOut: String,
    val breakStart: String, val breakEnd: String, val totalHours: Double, val isFlexible: Boolean = false,
    val workDays: List<Int> = listOf(1, 2, 3, 4, 5),
)

data class Employee(
    val id: Int, val employeeNo: String, val firstName: String, val middleName: String? = null, val lastName: String,
    val dateOfBirth: String, val departmentId: Int, val position: String, val email: String? = null,
    val mobile: String? = null, val scheduleId: Int = 1, val supervisorId: Int? = null,
    /** true: a self-registration for this person is approved at once; false: it waits for HR. */
    val autoApproveRegistration: Boolean = false,
) {
    val fullName: String get() = "$firstName $lastName"
}

/** A sign-in account; a self-registration is an account whose status is still "pending". */
class Account(
    val id: Int,
    val employeeId: Int,
    var username: String,
    /** seed.json holds the plain password under "password"; [State] replaces it with its salted hash. */
    @param:Json(name = "password") var passwordHash: String,
    val role: String = ROLE_EMPLOYEE,
    /** "pending" | "approved" | "rejected" */
    var status: String = STATUS_APPROVED,
    /** May enrol a face after a password sign-in (auth/enroll-bootstrap); false = HR enrols it. */
    val selfEnroll: Boolean = true,
    /** Base64 face template (see FaceTemplate), null = not enrolled. */
    var faceTemplate: String? = null,
    var email: String? = null,
    var phone: String? = null,
)

/** monthlyAccrual is credited per completed month of the year; annualCredits (if set) is granted whole each year. */
data class LeaveType(val id: Int, val code: String, val name: String, val monthlyAccrual: Double = 0.0, val annualCredits: Double? = null)

/** An employee's standing for one leave type in the current year: brought forward, and days used so far. */
class LeaveCredit(val employeeId: Int, val leaveTypeId: Int, var carryOver: Double = 0.0, var used: Double = 0.0)

/** date is "MM-dd" (every year) or "yyyy-MM-dd" (one year only). */
data class Holiday(val id: Int, val date: String, val name: String, val type: String)

class Seed(
    val timeZone: String = "Asia/Manila",
    val office: Office? = null,
    val departments: List<Department> = emptyList(),
    val schedules: List<Schedule> = emptyList(),
    val employees: List<Employee> = emptyList(),
    val accounts: List<Account> = emptyList(),
    val leaveTypes: List<LeaveType> = emptyList(),
    val leaveCredits: List<LeaveCredit> = emptyList(),
    val holidays: List<Holiday> = emptyList(),
)

// ---- Runtime records --------------------------------------------------------------------------

/** One sign-in: a refresh token that rotates on every refresh. Revoking it kills all its access tokens. */
class Grant(val accountId: Int, val deviceId: String?, val scope: String, var refreshToken: String, var revoked: Boolean = false)
class AccessToken(val value: String, val grant: Grant, val expiresAt: Instant)

class Device(
    val id: Int, val accountId: Int, val deviceId: String, var deviceModel: String? = null, var osVersion: String? = null,
    var appVersion: String? = null, var pushToken: String? = null, var lastSeenAt: Instant,
    var isTrusted: Boolean = false, var isBlocked: Boolean = false,
)

class LoginEvent(
    val id: Int, val accountId: Int, val at: Instant, val ip: String?, val success: Boolean,
    val geoOutOfBounds: Boolean, val failureReason: String?, val method: String, val deviceId: String?,
)

/** One employee's punches on one day (server times). */
class DayRecord(
    var login: LocalTime? = null, var breakOut: LocalTime? = null, var breakIn: LocalTime? = null,
    var logout: LocalTime? = null, var outsideOffice: Boolean = false,
)

/** A call session; status "ringing" | "active" | "ended" | "declined" | "missed". kind e.g. "voice". */
class CallSession(
    val id: Int, val roomName: String, val kind: String, var status: String, val allowVideo: Boolean,
    val initiatedByUserId: Int, val participantUserIds: List<Int>, val startedAt: Instant,
    val declinedBy: MutableSet<Int> = mutableSetOf(),
)

data class LeaveBalance(val earned: Double, val used: Double, val carryOver: Double) {
    val balance: Double get() = carryOver + earned - used
}

const val STATUS_PENDING = "pending"
const val STATUS_APPROVED = "approved"
const val STATUS_REJECTED = "rejected"
const val ROLE_EMPLOYEE = "Employee"
const val SCOPE_FULL = "full"
/** Scope of tokens from auth/enroll-bootstrap: only routes marked Access.ENROLL accept them. */
const val SCOPE_ENROLL = "enroll"
val HR_ROLES = setOf("Admin", "HRAdmin", "HRStaff")
val APPROVER_ROLES = HR_ROLES + "Supervisor"

/** Everything the server knows. All handlers run while holding this object's lock. */
class State(seed: Seed) {
    val zone: ZoneId = ZoneId.of(seed.timeZone)
    /** Server time; a test may set a fixed clock. */
    var clock: Clock = Clock.system(zone)
    /** Access-token lifetime (-Dhris.server.tokenTtlSeconds, default 900). */
    var accessTtlSeconds: Long = System.getProperty("hris.server.tokenTtlSeconds")?.toLongOrNull() ?: 900

    val office: Office? = seed.office
    val departments = seed.departments.toMutableList()
    val schedules = seed.schedules.toMutableList()
    val employees = seed.employees.toMutableList()
    val accounts = seed.accounts.onEach { it.passwordHash = hashPassword(it.passwordHash) }.toMutableList()
    val leaveTypes = seed.leaveTypes.toMutableList()
    val leaveCredits = seed.leaveCredits.toMutableList()
    val holidays = seed.holidays.toMutableList()

    val grants = mutableListOf<Grant>()
    val accessTokens = mutableMapOf<String, AccessToken>()
    val devices = mutableListOf<Device>()
    val loginHistory = mutableListOf<LoginEvent>()
    val attendance = mutableMapOf<Pair<Int, LocalDate>, DayRecord>()
    val calls = mutableListOf<CallSession>()

    private var lastId = 1000
    /** A fresh id for any new record (seeded ids stay below 1000). */
    fun nextId(): Int = ++lastId

    fun now(): LocalDateTime = LocalDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS)
    fun today(): LocalDate = LocalDate.now(clock)
    fun iso(at: Instant): String = OffsetDateTime.ofInstant(at.truncatedTo(ChronoUnit.SECONDS), zone).toString()

    fun account(username: String): Account? = accounts.find { it.username.equals(username.trim(), ignoreCase = true) }
    fun accountById(id: Int): Account? = accounts.find { it.id == id }
    /** The account an employee signs in with (an approved one), if any. */
    fun accountOf(employeeId: Int): Account? = accounts.find { it.employeeId == employeeId && it.status == STATUS_APPROVED }
    fun employee(id: Int): Employee = employees.find { it.id == id } ?: throw HttpError(404, "Employee $id not found")
    fun department(id: Int): Department? = departments.find { it.id == id }
    fun schedule(id: Int): Schedule = schedules.find { it.id == id } ?: schedules.first()

    fun holidaysOf(year: Int): List<Pair<LocalDate, Holiday>> = holidays.mapNotNull { h ->
        val d = LocalDate.parse(if (h.date.length == 5) "$year-${h.date}" else h.date)
        if (d.year == year) d to h else null
    }.sortedBy { it.first }

    fun holiday(date: LocalDate): Holiday? = holidaysOf(date.year).find { it.first == date }?.second

    fun leaveBalance(employeeId: Int, type: LeaveType, year: Int = today().year): LeaveBalance {
        val months = when {
            year < today().year -> 12
            year > today().year -> 0
            else -> today().monthValue - 1
        }
        val credit = if (year == today().year) leaveCredits.find { it.employeeId == employeeId && it.leaveTypeId == type.id } else null
        return LeaveBalance(type.annualCredits ?: (type.monthlyAccrual * months), credit?.used ?: 0.0, credit?.carryOver ?: 0.0)
    }

    /** HR's decision on a pending self-registration (the app has no endpoint for it; tests and an HR area call this). */
    fun decideRegistration(username: String, approve: Boolean): Account {
        val a = account(username)?.takeIf { it.status == STATUS_PENDING } ?: throw HttpError(404, "No pending registration for $username")
        a.status = if (approve) STATUS_APPROVED else STATUS_REJECTED
        return a
    }

    // ---- Tokens ----

    fun validAccess(value: String?): AccessToken? =
        accessTokens[value.orEmpty()]?.takeIf { !it.grant.revoked && it.expiresAt.isAfter(clock.instant()) }

    /** Starts a sign-in and returns the token pair JSON. */
    fun signIn(account: Account, deviceId: String?, scope: String = SCOPE_FULL): Map<String, Any?> =
        tokenPair(Grant(account.id, deviceId, scope, newToken()).also { grants += it })

    /** A new access token for [grant], with its current refresh token. */
    fun tokenPair(grant: Grant): Map<String, Any?> {
        val access = AccessToken(newToken(), grant, clock.instant().plusSeconds(accessTtlSeconds))
        accessTokens[access.value] = access
        return mapOf("accessToken" to access.value, "refreshToken" to grant.refreshToken, "employeeId" to accountById(grant.accountId)?.employeeId)
    }

    fun newToken(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { random.nextBytes(it) })

    // ---- Devices, history, location ----

    fun device(account: Account, deviceId: String): Device =
        devices.find { it.accountId == account.id && it.deviceId == deviceId }
            ?: Device(nextId(), account.id, deviceId, lastSeenAt = clock.instant()).also { devices += it }

    fun recordLogin(account: Account, req: Req, success: Boolean, failure: String?, method: String, deviceId: String?, outside: Boolean = false) {
        loginHistory += LoginEvent(nextId(), account.id, clock.instant(), req.ip, success, outside, failure, method, deviceId)
    }

    /** True when a position is known and farther from the office than its radius. */
    fun outsideOffice(lat: Double?, lon: Double?): Boolean {
        val o = office ?: return false
        if (lat == null || lon == null) return false
        val r = Math::toRadians
        val h = sin((r(lat) - r(o.latitude)) / 2).pow(2) + cos(r(lat)) * cos(r(o.latitude)) * sin((r(lon) - r(o.longitude)) / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h)) > o.radiusMeters
    }

    // ---- Passwords ----

    fun hashPassword(password: String): String {
        val salt = newToken().take(16)
        return "$salt:${sha256(salt + password)}"
    }

    fun checkPassword(account: Account, password: String?): Boolean {
        val (salt, hash) = account.passwordHash.split(':', limit = 2)
        return password != null && MessageDigest.isEqual(sha256(salt + password).toByteArray(), hash.toByteArray())
    }

    private fun sha256(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private val random = SecureRandom()

        fun load(path: String): State {
            val file = File(path)
            if (!file.isFile) throw IllegalArgumentException("Seed file not found: ${file.absolutePath}")
            return State(JsonIo.moshi.adapter(Seed::class.java).fromJson(file.readText()) ?: error("Empty seed $path"))
        }
    }
}
