// Stand-in for the HRIS server: chat (rooms, contacts, messages, files), voice calls, and the call-room endpoint the app's LiveKit stand-in connects to (chat seeded from seed-chat.json).
package ph.melvilin.hris.server

import java.io.File
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

// ---- Records (seed-chat.json uses the same names; minutesAgo counts back from the server's clock). Chat user ids are account ids. ----

class ChatMessage(val id: Int, val senderUserId: Int, val content: String, val fileIds: List<String> = emptyList(), val minutesAgo: Long = 0) {
    @Transient var at: Instant = Instant.EPOCH
}

/** A direct room's id is "dm-<lower user id>-<higher user id>"; [name] is for group rooms (direct rooms show the other person). */
class ChatRoom(val id: String, val memberUserIds: List<Int>, val name: String? = null, val minutesAgo: Long = 0, val messages: MutableList<ChatMessage> = mutableListOf()) {
    @Transient var at: Instant = Instant.EPOCH
    val lastActivity: Instant get() = messages.lastOrNull()?.at ?: at
}

class ChatFile(val id: String, val ownerUserId: Int, val fileName: String, val mimeType: String, val bytes: ByteArray)

/** A call-room admission, one per call and user; [connected] while that user's LiveKit stand-in is in the room. */
class RtcGrant(val token: String, val callId: Int, val userId: Int, var connected: Boolean = false, var everConnected: Boolean = false)

class ChatSeed(val chatRooms: List<ChatRoom> = emptyList())

class ChatState(val rooms: MutableList<ChatRoom>) {
    val files = mutableMapOf<String, ChatFile>()
    val grants = mutableMapOf<String, RtcGrant>()

    companion object {
        /** seed-chat.json beside the main seed file (-Dhris.server.seed, default stubs/server/seed.json); empty if absent. */
        fun load(s: State): ChatState {
            val file = File(System.getProperty("hris.server.seed") ?: "stubs/server/seed.json").absoluteFile.resolveSibling("seed-chat.json")
            val seed = if (file.isFile) JsonIo.moshi.adapter(ChatSeed::class.java).fromJson(file.readText()) ?: ChatSeed() else ChatSeed()
            val now = s.clock.instant()
            seed.chatRooms.forEach { r -> r.at = now.minusSeconds(r.minutesAgo * 60); r.messages.forEach { it.at = now.minusSeconds(it.minutesAgo * 60) } }
            return ChatState(seed.chatRooms.toMutableList())
        }
    }
}

private val chatStates: MutableMap<State, ChatState> = Collections.synchronizedMap(WeakHashMap())
val State.chat: ChatState get() = chatStates.getOrPut(this) { ChatState.load(this) }

// ---- JSON and lookups ----

private fun userName(s: State, userId: Int): String = s.accountById(userId)?.let { s.employee(it.employeeId).fullName } ?: "User $userId"

/** ChatParticipantDto; presence is "Online" while the user holds a valid access token. */
private fun participantJson(s: State, a: Account): Map<String, Any?> = mapOf(
    "id" to a.id.toString(), "displayName" to s.employee(a.employeeId).fullName, "avatarPath" to null,
    "presenceStatus" to if (s.accessTokens.values.any { it.grant.accountId == a.id && s.validAccess(it.value) != null }) "Online" else "Offline",
)

private fun roomName(s: State, r: ChatRoom, me: Int): String =
    r.name ?: r.memberUserIds.filter { it != me }.joinToString(", ") { userName(s, it) }.ifEmpty { "Chat" }

private fun roomJson(s: State, r: ChatRoom, me: Int): Map<String, Any?> =
    mapOf("id" to r.id, "name" to roomName(s, r, me), "lastMessage" to r.messages.lastOrNull()?.content)

private fun messageJson(s: State, r: ChatRoom, m: ChatMessage): Map<String, Any?> = mapOf(
    "id" to m.id.toString(), "roomId" to r.id, "senderId" to m.senderUserId.toString(), "senderName" to userName(s, m.senderUserId),
    "content" to m.content, "sentAt" to s.iso(m.at),
    "attachments" to m.fileIds.mapNotNull { s.chat.files[it] }.map {
        mapOf("id" to it.id, "originalFileName" to it.fileName, "mimeType" to it.mimeType, "fileSizeBytes" to it.bytes.size)
    },
)

/** The room, if the caller is in it. */
private fun room(req: Req, id: String?): ChatRoom {
    val r = req.state.chat.rooms.find { it.id == id } ?: throw HttpError(404, "Chat room not found")
    if (req.account.id !in r.memberUserIds) throw HttpError(403, "You are not in this chat")
    return r
}

private fun <T> List<T>.page(req: Req, defaultSize: Int): List<T> {
    val page = (req.qInt("page") ?: 1).coerceAtLeast(1)
    val size = (req.qInt("pageSize") ?: defaultSize).coerceIn(1, 200)
    return drop((page - 1) * size).take(size)
}

// ---- Calls ----

private fun call(req: Req): CallSession {
    val c = req.state.calls.find { it.id == req.param("id") } ?: throw HttpError(404, "Call not found")
    if (req.account.id != c.initiatedByUserId && req.account.id !in c.participantUserIds) throw HttpError(403, "You are not part of this call")
    return c
}

private val LIVE = setOf("ringing", "active")

private fun over(c: CallSession): String = when (c.status) {
    "declined" -> "This call was declined"
    "missed" -> "This call was missed"
    else -> "This call has ended"
}

/** StartCallResponse for [userId]: the room url (this server's rtc endpoint for the call's room) and that user's room token. */
private fun grantJson(s: State, c: CallSession, userId: Int, rtcBase: String): Map<String, Any?> {
    val g = s.chat.grants.values.find { it.callId == c.id && it.userId == userId }
        ?: RtcGrant(s.newToken(), c.id, userId).also { s.chat.grants[it.token] = it }
    val url = "$rtcBase/rooms/${c.roomName}"
    return mapOf("sessionId" to c.id, "url" to url, "token" to g.token, "livekit" to mapOf("url" to url, "roomName" to c.roomName, "token" to g.token))
}

/** The grant behind ?token=, which must be for the call of {roomName}. */
private fun rtcGrant(req: Req): Pair<RtcGrant, CallSession> {
    val g = req.state.chat.grants[req.q("token").orEmpty()]
    val c = g?.let { req.state.calls.find { it.id == g.callId } }
    if (g == null || c == null || c.roomName != req.params["roomName"]) throw HttpError(403, "Room token is not valid for this room")
    return g to c
}

/** [port] is the running server's port, for the room url the calls hand out. */
fun Router.chatRoutes(port: () -> Int) {
    val rtcBase = { "http://127.0.0.1:${port()}/api/rtc" }

    // ---- Chat ----

    // q matches name, username, position or department; everyone with an approved account but the caller.
    route("GET", "chat/contacts/search") { req ->
        val s = req.state
        val q = req.q("q")?.trim()
        s.accounts.filter { it.status == STATUS_APPROVED && it.id != req.account.id }
            .map { it to s.employee(it.employeeId) }
            .filter { (a, e) -> q == null || listOf(e.fullName, a.username, e.position, s.department(e.departmentId)?.name).any { it?.contains(q, true) == true } }
            .sortedWith(compareBy({ it.second.lastName }, { it.second.firstName }))
            .page(req, 50).map { participantJson(s, it.first) }
    }

    // The caller's rooms, most recent activity first.
    route("GET", "chat/rooms") { req ->
        val me = req.account.id
        req.state.chat.rooms.filter { me in it.memberUserIds }.sortedByDescending { it.lastActivity }.page(req, 20).map { roomJson(req.state, it, me) }
    }

    // Newest first; before = a message id: only messages older than it.
    route("GET", "chat/rooms/{roomId}/messages") { req ->
        val r = room(req, req.params["roomId"])
        val end = req.q("before")?.let { b -> r.messages.indexOfFirst { it.id.toString() == b }.takeIf { it >= 0 } ?: throw HttpError(400, "Unknown message id $b") }
            ?: r.messages.size
        val size = (req.qInt("pageSize") ?: 50).coerceIn(1, 200)
        r.messages.subList((end - size).coerceAtLeast(0), end).reversed().map { messageJson(req.state, r, it) }
    }

    route("GET", "chat/rooms/{roomId}/participants") { req ->
        room(req, req.params["roomId"]).memberUserIds.mapNotNull { req.state.accountById(it) }.map { participantJson(req.state, it) }
    }

    // The other members, as users one can call.
    route("GET", "chat/rooms/{roomId}/call-targets") { req ->
        val r = room(req, req.params["roomId"])
        mapOf("items" to r.memberUserIds.filter { it != req.account.id }.mapNotNull { req.state.accountById(it) }.map { a ->
            val name = req.state.employee(a.employeeId).fullName
            mapOf("userId" to a.id, "displayName" to name, "matchedName" to name, "commsUserId" to a.id.toString())
        })
    }

    // Gets or creates the 1:1 room between the caller and {userId}.
    route("POST", "chat/direct/{userId}") { req ->
        val s = req.state
        val me = req.account.id
        val other = req.params["userId"]?.toIntOrNull()?.let { s.accountById(it) }?.takeIf { it.status == STATUS_APPROVED }
            ?: throw HttpError(404, "User not found")
        if (other.id == me) throw HttpError(400, "You cannot start a chat with yourself")
        val id = "dm-${minOf(me, other.id)}-${maxOf(me, other.id)}"
        val r = s.chat.rooms.find { it.id == id } ?: ChatRoom(id, listOf(me, other.id)).also { it.at = s.clock.instant(); s.chat.rooms += it }
        roomJson(s, r, me)
    }

    // Every file part is stored; the ids go into a later chat/messages send.
    route("POST", "chat/files") { req ->
        uploadsOf(req.body).map { u ->
            val f = ChatFile("f${req.state.nextId()}", req.account.id, u.fileName, u.contentType, u.bytes)
            req.state.chat.files[f.id] = f
            mapOf("id" to f.id, "originalFileName" to f.fileName)
        }
    }

    // The uploader, and members of a room where it was sent, may download a file.
    route("GET", "chat/files/{id}") { req ->
        val s = req.state
        val me = req.account.id
        val f = s.chat.files[req.params["id"]] ?: throw HttpError(404, "File not found")
        if (f.ownerUserId != me && s.chat.rooms.none { r -> me in r.memberUserIds && r.messages.any { f.id in it.fileIds } }) {
            throw HttpError(403, "You cannot open this file")
        }
        Reply(200, f.bytes, f.mimeType)
    }

    route("POST", "chat/messages") { req ->
        val s = req.state
        val r = room(req, req.need("roomId"))
        val content = req.str("content")?.trim().orEmpty()
        val fileIds = (req.json["fileIds"] as? List<*>)?.map { it.toString() }.orEmpty().distinct()
        if (content.isEmpty() && fileIds.isEmpty()) throw HttpError(400, "Type a message or attach a file")
        fileIds.forEach { id ->
            val f = s.chat.files[id] ?: throw HttpError(400, "Attachment $id was not found; upload it again")
            if (f.ownerUserId != req.account.id) throw HttpError(403, "Attachment $id is not yours")
        }
        val m = ChatMessage(s.nextId(), req.account.id, content, fileIds).also { it.at = s.clock.instant() }
        r.messages += m
        messageJson(s, r, m)
    }

    // ---- Calls (ringing for the callee: calls/ringing in Home.kt) ----

    // kind: 1 voice, 2 video. Callees: participantUserIds, else the other members of chatGroupId.
    route("POST", "calls/start") { req ->
        val s = req.state
        val me = req.account.id
        val kind = when (req.int("kind") ?: 1) { 1 -> "voice"; 2 -> "video"; else -> throw HttpError(400, "kind must be 1 (voice) or 2 (video)") }
        val named = (req.json["participantUserIds"] as? List<*>)?.map { (it as? Number)?.toInt() ?: throw HttpError(400, "participantUserIds must be user ids") }.orEmpty()
        val ids = named.ifEmpty { req.str("chatGroupId")?.let { room(req, it).memberUserIds }.orEmpty() }.filter { it != me }.distinct()
        if (ids.isEmpty()) throw HttpError(400, if (me in named) "You cannot call yourself" else "Choose someone to call")
        ids.forEach { id -> s.accountById(id)?.takeIf { it.status == STATUS_APPROVED } ?: throw HttpError(404, "User $id not found") }
        val id = s.nextId()
        val c = CallSession(id, "call-$id", kind, "ringing", req.bool("allowVideo") ?: (kind == "video"), me, ids, s.clock.instant())
        s.calls += c
        grantJson(s, c, me, rtcBase())
    }

    route("GET", "calls/{id}") { req -> callJson(req.state, call(req), req.account.id) }

    // A callee's join makes a ringing call active; the answer carries the joiner's room token.
    route("POST", "calls/{id}/join") { req ->
        val c = call(req)
        val me = req.account.id
        if (c.status !in LIVE) throw HttpError(409, over(c))
        if (me in c.declinedBy) throw HttpError(409, "You declined this call")
        if (me != c.initiatedByUserId) c.status = "active"
        grantJson(req.state, c, me, rtcBase())
    }

    // When every callee has declined, the call ends as "declined".
    route("POST", "calls/{id}/decline") { req ->
        val c = call(req)
        if (req.account.id == c.initiatedByUserId) throw HttpError(400, "You started this call; hang up instead")
        if (c.status != "ringing") throw HttpError(409, if (c.status == "active") "This call was already answered" else over(c))
        c.declinedBy += req.account.id
        if (c.participantUserIds.all { it in c.declinedBy }) c.status = "declined"
        mapOf("success" to true, "sessionId" to c.id, "status" to c.status)
    }

    // Any participant's hang-up ends the call for everyone; ending an ended call changes nothing.
    route("POST", "calls/{id}/end") { req ->
        val c = call(req)
        if (c.status in LIVE) c.status = "ended"
        mapOf("success" to true, "sessionId" to c.id, "status" to c.status)
    }

    // ---- Call rooms for the LiveKit stand-in (no bearer; the room token is the credential) ----

    // Connect and poll: the caller's identity, the other connected participants, and whether the call is over.
    route("GET", "rtc/rooms/{roomName}", Access.PUBLIC) { req ->
        val s = req.state
        val (g, c) = rtcGrant(req)
        val live = c.status in LIVE
        if (!live && !g.everConnected) throw HttpError(403, over(c))
        if (live) { g.connected = true; g.everConnected = true } else g.connected = false
        val others = if (!live) emptyList() else s.chat.grants.values.filter { it.callId == c.id && it.connected && it.userId != g.userId }
        mapOf(
            "identity" to userName(s, g.userId), "sid" to "PA_${g.userId}", "roomName" to c.roomName, "status" to c.status, "ended" to !live,
            "participants" to others.map { mapOf("sid" to "PA_${it.userId}", "identity" to userName(s, it.userId)) },
        )
    }

    // Leaves the room; an answered call ends when its last participant leaves.
    route("POST", "rtc/rooms/{roomName}/leave", Access.PUBLIC) { req ->
        val (g, c) = rtcGrant(req)
        g.connected = false
        if (c.status == "active" && req.state.chat.grants.values.none { it.callId == c.id && it.connected }) c.status = "ended"
        mapOf("success" to true, "ended" to (c.status !in LIVE))
    }
}
