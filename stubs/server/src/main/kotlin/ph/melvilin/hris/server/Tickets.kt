// Stand-in for the HRIS server: employee helpdesk tickets and the HR helpdesk inbox over one ticket store (seeded from seed-tickets.json).
package ph.melvilin.hris.server

import java.io.File
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

/** Category id N is TICKET_CATEGORIES[N - 1]; the same lists as the app's ticket form. */
val TICKET_CATEGORIES = listOf("Complaint", "Inquiry", "Suggestion", "Facility", "Payroll", "Benefits", "Attendance", "Other")
val TICKET_PRIORITIES = listOf("Low", "Normal", "High", "Urgent")
/** HelpdeskStatusRequest.status code N is TICKET_STATUSES[N - 1] (1 Open … 6 Cancelled); tickets carry the name. */
val TICKET_STATUSES = listOf("Open", "InProgress", "WaitingOnEmployee", "Resolved", "Closed", "Cancelled")
private val CLOSED = setOf("Closed", "Cancelled")
private val FINISHED = CLOSED + "Resolved"
private const val MAX_UPLOAD = 10 * 1024 * 1024

// ---- Records (seed-tickets.json uses the same names; minutesAgo counts back from the server's clock) ----

class TicketMessage(val id: Int, val authorEmployeeId: Int, val body: String, val isInternal: Boolean = false, val minutesAgo: Long = 0) {
    @Transient var at: Instant = Instant.EPOCH
}

class TicketFile(val id: Int, val fileName: String, val contentType: String, val bytes: ByteArray, val at: Instant)

/** A seeded attachment: a PDF written from these lines. */
class SeedPdf(val fileName: String, val title: String, val lines: List<String> = emptyList())

class Ticket(
    val id: Int, val requesterEmployeeId: Int, val subject: String, val description: String,
    val categoryId: Int, val priorityId: Int, var status: String = "Open", var assignedEmployeeId: Int? = null,
    val source: String = "Mobile app", val minutesAgo: Long = 0,
    val messages: MutableList<TicketMessage> = mutableListOf(),
    val pdfs: List<SeedPdf> = emptyList(),
) {
    @Transient var at: Instant = Instant.EPOCH
    @Transient val attachments: MutableList<TicketFile> = mutableListOf()
    val number: String get() = "HD-%05d".format(id)
}

class TicketSeed(val tickets: List<Ticket> = emptyList())

class TicketState(val tickets: MutableList<Ticket>) {
    companion object {
        /** seed-tickets.json beside the main seed file (-Dhris.server.seed, default stubs/server/seed.json); empty if absent. */
        fun load(s: State): TicketState {
            val file = File(System.getProperty("hris.server.seed") ?: "stubs/server/seed.json").absoluteFile.resolveSibling("seed-tickets.json")
            val seed = if (file.isFile) JsonIo.moshi.adapter(TicketSeed::class.java).fromJson(file.readText()) ?: TicketSeed() else TicketSeed()
            val now = s.clock.instant()
            seed.tickets.forEach { t ->
                t.at = now.minusSeconds(t.minutesAgo * 60)
                t.messages.forEach { it.at = now.minusSeconds(it.minutesAgo * 60) }
                t.pdfs.forEach { t.attachments += TicketFile(s.nextId(), it.fileName, "application/pdf", Pdf.document(it.title, it.lines), t.at) }
            }
            return TicketState(seed.tickets.toMutableList())
        }
    }
}

private val ticketStates: MutableMap<State, TicketState> = Collections.synchronizedMap(WeakHashMap())
val State.helpdesk: TicketState get() = ticketStates.getOrPut(this) { TicketState.load(this) }

/** Tickets of this employee that are not yet resolved, closed or cancelled (Home's openTicketCount). */
fun openTicketCount(s: State, employeeId: Int): Int = s.helpdesk.tickets.count { it.requesterEmployeeId == employeeId && it.status !in FINISHED }

// ---- Multipart uploads (shared with Chat.kt) ----

class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

/** The file parts of a multipart/form-data body; the boundary is read from the body's first line. */
fun uploadsOf(body: ByteArray): List<Upload> {
    val text = String(body, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n").takeIf { it.startsWith("--") } ?: throw HttpError(400, "Expected a multipart/form-data file upload")
    return text.split(boundary).drop(1).filter { it.startsWith("\r\n") }.mapNotNull { raw ->
        val head = String(raw.substring(2).substringBefore("\r\n\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
        val type = Regex("(?im)^content-type:\\s*([^;\\r\\n]+)").find(head)?.groupValues?.get(1)?.trim() ?: "application/octet-stream"
        val bytes = raw.substring(2).substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) throw HttpError(400, "The file $name is empty")
        if (bytes.size > MAX_UPLOAD) throw HttpError(400, "The file $name is too large (10 MB at most)")
        Upload(name.substringAfterLast('/').ifBlank { "upload" }, type, bytes)
    }.ifEmpty { throw HttpError(400, "Choose a file to upload") }
}

// ---- JSON ----

/** Staff replies show the author's name with "(HR)"; the requester's own show the plain name. */
private fun author(s: State, t: Ticket, m: TicketMessage): String =
    s.employee(m.authorEmployeeId).fullName + if (m.authorEmployeeId == t.requesterEmployeeId) "" else " (HR)"

/** TicketDto, or HelpdeskTicketDto when [hr]. */
private fun ticketJson(s: State, t: Ticket, hr: Boolean): Map<String, Any?> {
    val base = mapOf(
        "id" to t.id, "ticketNumber" to t.number, "subject" to t.subject, "status" to t.status,
        "category" to TICKET_CATEGORIES[t.categoryId - 1], "priority" to TICKET_PRIORITIES[t.priorityId - 1], "createdDate" to s.iso(t.at),
    )
    if (!hr) return base
    return base + mapOf(
        "source" to t.source, "requesterName" to s.employee(t.requesterEmployeeId).fullName, "requesterEmployeeId" to t.requesterEmployeeId,
        "assignedTo" to t.assignedEmployeeId?.let { s.employee(it).fullName },
        "messageCount" to t.messages.size, "attachmentCount" to t.attachments.size,
    )
}

private fun fileJson(s: State, f: TicketFile) =
    mapOf("id" to f.id, "fileName" to f.fileName, "contentType" to f.contentType, "fileSizeBytes" to f.bytes.size, "createdDate" to s.iso(f.at))

/** TicketDetailDto (internal notes left out), or HelpdeskTicketDetailDto with them flagged when [hr]. */
private fun detailJson(s: State, t: Ticket, hr: Boolean): Map<String, Any?> {
    val messages = t.messages.filter { hr || !it.isInternal }.map { m ->
        mapOf("id" to m.id, "body" to m.body, "author" to author(s, t, m), "createdDate" to s.iso(m.at)) + (if (hr) mapOf("isInternal" to m.isInternal) else emptyMap())
    }
    val extra = if (hr) mapOf("department" to s.department(s.employee(t.requesterEmployeeId).departmentId)?.name) else emptyMap()
    return ticketJson(s, t, hr) + extra + mapOf("description" to t.description, "messages" to messages, "attachments" to t.attachments.map { fileJson(s, it) })
}

// ---- Lookups and checks ----

/** The caller's own ticket; someone else's reads as not found. */
private fun myTicket(req: Req): Ticket =
    req.state.helpdesk.tickets.find { it.id == req.param("id") && it.requesterEmployeeId == req.account.employeeId } ?: throw HttpError(404, "Ticket not found")

private fun hrTicket(req: Req): Ticket {
    if (req.account.role !in HR_ROLES) throw HttpError(403, "The helpdesk inbox is for HR staff only")
    return req.state.helpdesk.tickets.find { it.id == req.param("id") } ?: throw HttpError(404, "Ticket not found")
}

private fun body(req: Req): String = req.str("body")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "Write a message first")

private fun download(req: Req, t: Ticket): Reply {
    val f = t.attachments.find { it.id == req.param("attachmentId") } ?: throw HttpError(404, "Attachment not found")
    return Reply(200, f.bytes, f.contentType)
}

private fun addMessage(req: Req, t: Ticket, internal: Boolean): TicketMessage =
    TicketMessage(req.state.nextId(), req.account.employeeId, body(req), internal).also { it.at = req.state.clock.instant(); t.messages += it }

fun Router.ticketRoutes() {
    // ---- The employee's own tickets ----

    route("GET", "tickets") { req ->
        req.state.helpdesk.tickets.filter { it.requesterEmployeeId == req.account.employeeId }.sortedByDescending { it.at }.map { ticketJson(req.state, it, false) }
    }

    route("POST", "tickets") { req ->
        val s = req.state
        val subject = req.str("subject")?.trim().orEmpty().ifEmpty { throw HttpError(400, "Subject is required") }
        val description = req.str("description")?.trim().orEmpty().ifEmpty { throw HttpError(400, "Description is required") }
        val category = req.int("categoryId")?.takeIf { it in 1..TICKET_CATEGORIES.size } ?: throw HttpError(400, "Choose a category")
        val priority = req.int("priorityId")?.takeIf { it in 1..TICKET_PRIORITIES.size } ?: throw HttpError(400, "Choose a priority")
        if (subject.length > 200) throw HttpError(400, "Subject is too long (200 characters at most)")
        val t = Ticket(s.nextId(), req.account.employeeId, subject, description, category, priority).also { it.at = s.clock.instant() }
        s.helpdesk.tickets += t
        ticketJson(s, t, false)
    }

    route("GET", "tickets/{id}") { req -> detailJson(req.state, myTicket(req), false) }

    // A reply to a ticket waiting on the employee puts it back in progress. The app posts its
    // resolution feedback on a Resolved ticket as "Resolution feedback (accept|new_answer, ...)":
    // accept closes the ticket, new_answer reopens it.
    route("POST", "tickets/{id}/messages") { req ->
        val t = myTicket(req)
        val feedback = Regex("^Resolution feedback \\((accept|new_answer)").find(req.str("body").orEmpty())?.groupValues?.get(1)
        if (t.status in FINISHED && !(t.status == "Resolved" && feedback != null)) throw HttpError(409, "This ticket is ${t.status}; open a new ticket instead")
        val m = addMessage(req, t, false)
        if (t.status == "WaitingOnEmployee" || feedback == "new_answer") t.status = "InProgress"
        if (feedback == "accept") t.status = "Closed"
        mapOf("id" to m.id, "body" to m.body, "author" to author(req.state, t, m), "createdDate" to req.state.iso(m.at))
    }

    route("POST", "tickets/{id}/cancel") { req ->
        val t = myTicket(req)
        if (t.status in FINISHED) throw HttpError(409, "This ticket is already ${t.status} and cannot be cancelled")
        t.status = "Cancelled"
        mapOf("success" to true, "id" to t.id, "status" to t.status)
    }

    route("POST", "tickets/{id}/attachments") { req ->
        val t = myTicket(req)
        if (t.status in FINISHED) throw HttpError(409, "This ticket is ${t.status}; files can no longer be attached")
        val u = uploadsOf(req.body).first()
        val f = TicketFile(req.state.nextId(), u.fileName, u.contentType, u.bytes, req.state.clock.instant())
        t.attachments += f
        fileJson(req.state, f)
    }

    route("GET", "tickets/{id}/attachments/{attachmentId}/download") { req -> download(req, myTicket(req)) }

    // ---- The HR helpdesk inbox (HR roles only) ----

    // status: a code 1..6 (shows that status only, closed ones too); otherwise includeClosed=true adds Closed and Cancelled.
    route("GET", "helpdesk") { req ->
        val s = req.state
        if (req.account.role !in HR_ROLES) throw HttpError(403, "The helpdesk inbox is for HR staff only")
        val code = req.qInt("status")?.also { if (it !in 1..6) throw HttpError(400, "status must be 1 (Open) to 6 (Cancelled)") }
        val includeClosed = req.q("includeClosed") == "true"
        val items = s.helpdesk.tickets
            .filter { if (code != null) it.status == TICKET_STATUSES[code - 1] else includeClosed || it.status !in CLOSED }
            .sortedByDescending { it.at }
        mapOf("items" to items.map { ticketJson(s, it, true) })
    }

    route("GET", "helpdesk/{id}") { req -> detailJson(req.state, hrTicket(req), true) }

    route("POST", "helpdesk/{id}/status") { req ->
        val t = hrTicket(req)
        val code = req.int("status")?.takeIf { it in 1..6 } ?: throw HttpError(400, "status must be 1 (Open) to 6 (Cancelled)")
        if (t.status in CLOSED) throw HttpError(409, "This ticket is ${t.status}; its status can no longer change")
        t.status = TICKET_STATUSES[code - 1]
        if (t.assignedEmployeeId == null) t.assignedEmployeeId = req.account.employeeId
        mapOf("success" to true, "id" to t.id, "status" to t.status)
    }

    // isInternal=true: an internal note, never shown on the employee's side.
    route("POST", "helpdesk/{id}/messages") { req ->
        val t = hrTicket(req)
        if (t.status in CLOSED) throw HttpError(409, "This ticket is ${t.status}; replies are closed")
        val m = addMessage(req, t, req.bool("isInternal") == true)
        if (t.assignedEmployeeId == null) t.assignedEmployeeId = req.account.employeeId
        mapOf("success" to true, "id" to m.id, "isInternal" to m.isInternal)
    }

    route("GET", "helpdesk/{id}/attachments/{attachmentId}/download") { req -> download(req, hrTicket(req)) }
}
