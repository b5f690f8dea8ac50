// Stand-in for the HRIS server: sign-up, face enrolment and sign-in, tokens, profile and devices.
package ph.melvilin.hris.server

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.util.Base64
import kotlin.math.sqrt

/**
 * The app's face template (face/FaceTemplateEncoder.kt): base64 of "HRISFAC1", int32 LE count (26), then
 * count float32 LE: 10 landmarks as (x, y) offsets from the face box centre in box sizes, 3 head-pose
 * angles / 90, left/right eye-open and smiling probabilities.
 */
object FaceTemplate {
    private val MAGIC = "HRISFAC1".toByteArray(Charsets.US_ASCII)
    const val COUNT = 26
    const val LANDMARK_VALUES = 20

    /**
     * Two templates match when the root-mean-square difference of their 20 landmark values is at most
     * 0.03. The same face captured twice (jitter about ±0.01 per value) gives about 0.006; faces whose
     * landmarks differ by 0.04 or more on average do not match. Pose and eye/smile values are left out:
     * they change between captures of the same person.
     */
    const val MATCH_THRESHOLD = 0.03

    /** The float values, or null when the text is not a well-formed template with landmarks. */
    fun decode(b64: String?): FloatArray? {
        val bytes = try { Base64.getDecoder().decode(b64?.trim() ?: return null) } catch (e: IllegalArgumentException) { return null }
        if (bytes.size != MAGIC.size + 4 + COUNT * 4 || !bytes.copyOf(MAGIC.size).contentEquals(MAGIC)) return null
        val buf = ByteBuffer.wrap(bytes, MAGIC.size, bytes.size - MAGIC.size).order(ByteOrder.LITTLE_ENDIAN)
        if (buf.int != COUNT) return null
        val values = FloatArray(COUNT) { buf.float }
        if (values.any { !it.isFinite() } || (0 until LANDMARK_VALUES).all { values[it] == 0f }) return null
        return values
    }

    fun encode(values: FloatArray): String {
        val buf = ByteBuffer.allocate(MAGIC.size + 4 + values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        buf.put(MAGIC).putInt(values.size)
        values.forEach { buf.putFloat(it) }
        return Base64.getEncoder().encodeToString(buf.array())
    }

    fun distance(a: FloatArray, b: FloatArray): Double =
        sqrt((0 until LANDMARK_VALUES).sumOf { ((a[it] - b[it]).toDouble()).let { d -> d * d } } / LANDMARK_VALUES)

    fun matches(enrolled: String?, probe: FloatArray): Boolean =
        decode(enrolled)?.let { distance(it, probe) <= MATCH_THRESHOLD } ?: false
}

private val USERNAME = Regex("[A-Za-z0-9._-]{3,32}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

private fun checkNewUsername(s: State, username: String) {
    if (!USERNAME.matches(username)) throw HttpError(400, "Username must be 3-32 letters, digits, dots, dashes or underscores")
    if (s.account(username) != null) throw HttpError(409, "Username $username is already taken")
}

private fun checkNewPassword(password: String) {
    if (password.length < 8 || password.none { it.isLetter() } || password.none { it.isDigit() }) {
        throw HttpError(400, "Password must be at least 8 characters with letters and numbers")
    }
}

/** Lower case, letters only, single spaces: "Dela Cruz, Juan" -> "dela cruz juan". */
private fun normName(s: String) = s.lowercase().replace(Regex("[^\\p{L} ]"), " ").trim().replace(Regex("\\s+"), " ")

private fun sameName(e: Employee, fullName: String): Boolean {
    val m = e.middleName.orEmpty()
    val forms = listOf("${e.firstName} ${e.lastName}", "${e.firstName} $m ${e.lastName}", "${e.firstName} ${m.take(1)} ${e.lastName}",
        "${e.lastName} ${e.firstName}", "${e.lastName} ${e.firstName} $m")
    return forms.any { normName(it) == normName(fullName) }
}

fun Router.authRoutes() {
    route("POST", "auth/register", Access.PUBLIC) { req ->
        val s = req.state
        if (req.bool("acceptedPrivacyPolicy") != true) throw HttpError(400, "Please accept the privacy policy to register")
        val username = req.need("username").trim()
        checkNewUsername(s, username)
        val password = req.need("password")
        checkNewPassword(password)
        val email = req.need("email").trim()
        if (!EMAIL.matches(email)) throw HttpError(400, "Enter a valid email address")
        val dob = try { LocalDate.parse(req.need("dateOfBirth").trim()) } catch (e: Exception) { throw HttpError(400, "Date of birth must be yyyy-MM-dd") }
        val fullName = req.need("fullName")
        val employeeNo = req.str("employeeNumber")?.trim()?.takeIf { it.isNotEmpty() }
        val emp = s.employees.find { e ->
            e.dateOfBirth == dob.toString() && (if (employeeNo != null) e.employeeNo.equals(employeeNo, ignoreCase = true) else sameName(e, fullName))
        } ?: throw HttpError(404, "No employee record matches these details. Check your employee number, name and date of birth, or contact HR.")
        val existing = s.accounts.filter { it.employeeId == emp.id }
        when {
            existing.any { it.status == STATUS_APPROVED } -> throw HttpError(409, "This employee already has an account. Sign in instead.")
            existing.any { it.status == STATUS_PENDING } -> throw HttpError(409, "A registration for this employee is already waiting for HR approval")
        }
        s.accounts.removeAll(existing) // earlier rejected registrations
        val status = if (emp.autoApproveRegistration) STATUS_APPROVED else STATUS_PENDING
        s.accounts += Account(s.nextId(), emp.id, username, s.hashPassword(password), status = status, email = email,
            phone = req.str("phone")?.trim()?.takeIf { it.isNotEmpty() })
        val message = if (status == STATUS_APPROVED) "Registration approved for ${emp.fullName}. Continue to face enrolment."
        else "Registration received for ${emp.fullName}. Wait for HR approval."
        Reply(201, mapOf("status" to status, "message" to message))
    }

    // hasAccount: an approved account exists; registrationStatus: pending | approved | rejected (absent if none).
    route("GET", "auth/face-status", Access.PUBLIC) { req ->
        val a = req.state.account(req.q("username") ?: throw HttpError(400, "username is required"))
        mapOf("enrolled" to (a?.faceTemplate != null), "hasAccount" to (a?.status == STATUS_APPROVED), "registrationStatus" to a?.status)
    }

    // Password sign-in whose tokens only allow enrolling a face (scope "enroll").
    route("POST", "auth/enroll-bootstrap", Access.PUBLIC) { req ->
        val s = req.state
        val a = s.account(req.need("username"))
        val deviceKey = req.str("deviceKey")
        if (a == null || !s.checkPassword(a, req.str("password"))) {
            a?.let { s.recordLogin(it, req, false, "Wrong password", "password", deviceKey) }
            throw HttpError(403, "Invalid username or password")
        }
        when {
            req.bool("enrollMode") != true -> throw HttpError(400, "Password sign-in is only for face enrolment (enrollMode must be true)")
            a.status == STATUS_PENDING -> throw HttpError(403, "Your registration is still waiting for HR approval")
            a.status != STATUS_APPROVED -> throw HttpError(403, "This account is not active")
            !a.selfEnroll -> throw HttpError(403, "Face enrolment for this account is done by HR. Please visit the HR office.")
            a.faceTemplate != null -> throw HttpError(409, "A face is already enrolled for this account. Sign in with your face.")
        }
        s.recordLogin(a, req, true, null, "password", deviceKey)
        deviceKey?.let { s.device(a, it).lastSeenAt = s.clock.instant() }
        s.signIn(a, deviceKey, SCOPE_ENROLL)
    }

    route("POST", "auth/face-enroll", Access.ENROLL) { req ->
        if (req.bool("consent") != true) throw HttpError(400, "Consent to store your face template is required")
        if (req.bool("livenessPassed") != true) throw HttpError(400, "Liveness check failed. Blink and turn your head, then try again.")
        val template = req.need("templateB64").trim()
        FaceTemplate.decode(template) ?: throw HttpError(400, "The face template is not valid. Scan your face again.")
        val a = req.account
        a.faceTemplate = template
        mapOf("message" to "Face enrolled for ${a.username}")
    }

    route("POST", "auth/face-login", Access.PUBLIC) { req ->
        val s = req.state
        val a = s.account(req.need("username")) ?: throw HttpError(404, "No account with that username")
        val deviceId = req.need("deviceId")
        val outside = s.outsideOffice(req.num("latitude"), req.num("longitude"))
        fun refuse(status: Int, reason: String): Nothing {
            s.recordLogin(a, req, false, reason, "face", deviceId, outside)
            throw HttpError(status, reason)
        }
        when {
            a.status == STATUS_PENDING -> refuse(403, "Your registration is still waiting for HR approval")
            a.status != STATUS_APPROVED -> refuse(403, "This account is not active")
            a.faceTemplate == null -> refuse(403, "No face is enrolled for this account yet")
            req.bool("integrityOk") == false -> refuse(403, "This device failed the integrity check")
            s.devices.any { it.accountId == a.id && it.deviceId == deviceId && it.isBlocked } -> refuse(403, "This device is blocked for your account")
            req.bool("livenessPassed") != true -> refuse(403, "Liveness check failed. Blink and turn your head, then try again.")
        }
        val probe = FaceTemplate.decode(req.str("templateBase64")) ?: refuse(400, "The face template is missing or not valid")
        if (!FaceTemplate.matches(a.faceTemplate, probe)) refuse(403, "Face does not match the enrolled face")
        s.device(a, deviceId).apply {
            req.str("deviceModel")?.let { deviceModel = it }
            req.str("osVersion")?.let { osVersion = it }
            req.str("appVersion")?.let { appVersion = it }
            req.str("pushToken")?.let { pushToken = it }
            lastSeenAt = s.clock.instant()
            isTrusted = true
        }
        s.recordLogin(a, req, true, null, "face", deviceId, outside)
        s.signIn(a, deviceId)
    }

    // Rotates the refresh token: the one sent stops working. 400 (not 401) when it is unknown or revoked.
    route("POST", "auth/refresh", Access.PUBLIC) { req ->
        val s = req.state
        val sent = req.need("refreshToken")
        val grant = s.grants.find { it.refreshToken == sent && !it.revoked }
            ?: throw HttpError(400, "Session expired. Sign in again.")
        val deviceId = req.str("deviceId")
        if (deviceId != null && grant.deviceId != null && deviceId != grant.deviceId) throw HttpError(400, "This session belongs to another device. Sign in again.")
        grant.refreshToken = s.newToken()
        s.tokenPair(grant)
    }

    // Ends the session of the refresh token (and of the bearer token, if one is sent): all its tokens stop working.
    route("POST", "auth/logout", Access.PUBLIC) { req ->
        val sent = req.need("refreshToken")
        req.state.grants.filter { it.refreshToken == sent }.forEach { it.revoked = true }
        req.token?.grant?.revoked = true
        mapOf("message" to "Signed out")
    }

    route("GET", "auth/me", Access.ENROLL) { req ->
        val a = req.account
        val e = req.employee
        mapOf("username" to a.username, "fullName" to e.fullName, "email" to (a.email ?: e.email), "role" to a.role, "employeeId" to e.id)
    }

    route("GET", "auth/devices") { req ->
        val s = req.state
        mapOf("items" to s.devices.filter { it.accountId == req.account.id }.sortedByDescending { it.lastSeenAt }.map {
            mapOf("id" to it.id, "deviceId" to it.deviceId, "deviceModel" to it.deviceModel, "lastSeenAt" to s.iso(it.lastSeenAt),
                "osVersion" to it.osVersion, "appVersion" to it.appVersion, "isTrusted" to it.isTrusted, "isBlocked" to it.isBlocked)
        })
    }

    route("GET", "auth/login-history") { req ->
        val s = req.state
        mapOf("items" to s.loginHistory.filter { it.accountId == req.account.id }.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "createdDate" to s.iso(it.at), "ipAddress" to it.ip, "success" to it.success,
                "geoOutOfBounds" to it.geoOutOfBounds, "failureReason" to it.failureReason, "method" to it.method, "deviceId" to it.deviceId)
        })
    }

    // Also ends the account's other sessions; the calling one stays signed in.
    route("POST", "auth/change-password") { req ->
        val s = req.state
        val a = req.account
        if (!s.checkPassword(a, req.str("currentPassword"))) throw HttpError(403, "Current password is incorrect")
        val newPassword = req.need("newPassword")
        checkNewPassword(newPassword)
        if (s.checkPassword(a, newPassword)) throw HttpError(400, "The new password must differ from the current one")
        a.passwordHash = s.hashPassword(newPassword)
        s.grants.filter { it.accountId == a.id && it !== req.token?.grant }.forEach { it.revoked = true }
        mapOf("message" to "Password changed")
    }

    route("POST", "auth/change-username") { req ->
        val s = req.state
        val a = req.account
        if (!s.checkPassword(a, req.str("currentPassword"))) throw HttpError(403, "Current password is incorrect")
        val newUsername = req.need("newUsername").trim()
        if (newUsername.equals(a.username, ignoreCase = true)) throw HttpError(400, "That is already your username")
        checkNewUsername(s, newUsername)
        a.username = newUsername
        mapOf("message" to "Username changed to $newUsername", "username" to newUsername)
    }

    route("POST", "devices/push-token", Access.ENROLL) { req ->
        val s = req.state
        s.device(req.account, req.need("deviceId")).apply {
            pushToken = req.need("pushToken")
            req.str("deviceModel")?.let { deviceModel = it }
            req.str("osVersion")?.let { osVersion = it }
            req.str("appVersion")?.let { appVersion = it }
            lastSeenAt = s.clock.instant()
        }
        mapOf("message" to "Push token registered")
    }
}
