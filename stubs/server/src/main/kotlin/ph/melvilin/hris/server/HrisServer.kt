// Stand-in for the HRIS server: HTTP frame, routing, JSON and bearer-token checks (JDK HttpServer + Moshi).
package ph.melvilin.hris.server

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Refused input: answered with [status] and the body {"error": message}. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

/** A reply other than "200 + JSON": another status, or raw bytes (e.g. a PDF) with their content type. */
class Reply(val status: Int, val body: Any?, val contentType: String = "application/json; charset=utf-8")

/** Who may call a route: anyone, a signed-in user, or also the password-bootstrap (enrolment-only) token. */
enum class Access { PUBLIC, USER, ENROLL }

object JsonIo {
    val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val anyAdapter = moshi.adapter(Any::class.java)
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    /** Maps, lists, strings, numbers and booleans; null map values are left out. */
    fun write(value: Any?): String = if (value == null) "{}" else anyAdapter.toJson(value)

    fun readObject(text: String): Map<String, Any?> = if (text.isBlank()) emptyMap() else try {
        mapAdapter.fromJson(text) ?: emptyMap()
    } catch (e: IOException) {
        throw HttpError(400, "Request body is not valid JSON")
    } catch (e: JsonDataException) {
        throw HttpError(400, "Request body must be a JSON object")
    }
}

/** One request as a handler sees it. Numbers in [json] arrive as Double; use [int]/[num]. */
class Req(
    val state: State,
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: ByteArray,
    val ip: String?,
    /** The valid bearer token of this request, or null (also on PUBLIC routes). */
    val token: AccessToken?,
) {
    val json: Map<String, Any?> by lazy { JsonIo.readObject(body.toString(Charsets.UTF_8)) }
    val account: Account get() = token?.let { state.accountById(it.grant.accountId) } ?: throw HttpError(401, "Sign in required")
    val employee: Employee get() = state.employee(account.employeeId)

    fun str(name: String): String? = json[name] as? String
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$name is required")
    fun bool(name: String): Boolean? = json[name] as? Boolean
    fun num(name: String): Double? = (json[name] as? Number)?.toDouble()
    fun int(name: String): Int? = num(name)?.toInt()
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    fun qInt(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: throw HttpError(400, "$name must be a number") }
    fun param(name: String): Int = params[name]?.toIntOrNull() ?: throw HttpError(404, "Not found")
}

/** Routes by method and path (relative to /api/); "{name}" segments are path parameters. */
class Router {
    class Route(val method: String, val parts: List<String>, val access: Access, val handler: (Req) -> Any?)

    private val routes = mutableListOf<Route>()

    fun route(method: String, pattern: String, access: Access = Access.USER, handler: (Req) -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), access, handler)
    }

    /** The matching route with the fewest parameters (so "calls/ringing" beats "calls/{id}"), and its parameters. */
    fun find(method: String, parts: List<String>): Pair<Route, Map<String, String>> {
        val matches = routes.mapNotNull { r -> match(r, parts)?.let { r to it } }
        if (matches.isEmpty()) throw HttpError(404, "No such endpoint: /api/${parts.joinToString("/")}")
        return matches.filter { it.first.method == method }.minByOrNull { it.second.size }
            ?: throw HttpError(405, "Method $method not allowed here")
    }

    private fun match(r: Route, parts: List<String>): Map<String, String>? {
        if (r.parts.size != parts.size) return null
        val params = mutableMapOf<String, String>()
        for ((p, v) in r.parts.zip(parts)) when {
            p.startsWith("{") -> params[p.trim('{', '}')] = v
            p != v -> return null
        }
        return params
    }
}

/**
 * The running server on 127.0.0.1. Tests: `HrisServer.start(port = 0)`, then `server.port`, `server.stop()`.
 * To come back after a stop on the same port with the same data: `server.restart()`
 * (or `HrisServer.start(port = old.port, state = old.state)`).
 */
class HrisServer private constructor(val state: State, requestedPort: Int, private val log: Boolean) {
    private val router = Router().apply {
        authRoutes()
        homeRoutes()
        moreRoutes()
        salnRoutes()
        essRoutes()
        ticketRoutes()
        chatRoutes { port }
        // Later areas register here, e.g. essRoutes(), ticketRoutes(), chatRoutes().
    }
    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "hris-server").apply { isDaemon = true } }
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0).also {
        it.createContext("/") { ex -> handle(ex) }
        it.executor = executor
        it.start()
    }
    val port: Int = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    /** Starts a new server on the same port with the same state; call after [stop]. */
    fun restart(): HrisServer = start(port = port, state = state, log = log)

    /** Makes every access token issued so far invalid, so the next call gets 401 and the app must refresh. */
    fun expireAccessTokens() = synchronized(state) { state.accessTokens.clear() }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            synchronized(state) { dispatch(ex, body) }
        } catch (e: HttpError) {
            Reply(e.status, mapOf("error" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, mapOf("error" to "Server error: ${e.message}"))
        }
        if (log) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        val bytes = reply.body as? ByteArray ?: JsonIo.write(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", reply.contentType)
        if (reply.status == 401) ex.responseHeaders.add("WWW-Authenticate", "Bearer")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(ex: HttpExchange, body: ByteArray): Reply {
        val raw = ex.requestURI.rawPath
        if (!raw.startsWith("/api/")) throw HttpError(404, "Endpoints live under /api/")
        val parts = raw.removePrefix("/api/").trim('/').split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
        val (route, params) = router.find(ex.requestMethod, parts)
        val bearer = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
        val token = state.validAccess(bearer)
        if (route.access != Access.PUBLIC) {
            if (token == null) throw HttpError(401, if (bearer == null) "Sign in required" else "Access token is invalid or expired")
            if (token.grant.scope == SCOPE_ENROLL && route.access != Access.ENROLL) {
                throw HttpError(403, "Finish face enrolment and sign in with your face first")
            }
        }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
        val req = Req(state, ex.requestMethod, parts.joinToString("/"), params, query, body, ex.remoteAddress?.address?.hostAddress, token)
        val result = route.handler(req)
        return result as? Reply ?: Reply(200, result)
    }

    companion object {
        fun start(
            port: Int = 0,
            seedPath: String = System.getProperty("hris.server.seed") ?: "stubs/server/seed.json",
            state: State? = null,
            log: Boolean = System.getProperty("hris.server.log") == "true",
        ): HrisServer = HrisServer(state ?: State.load(seedPath), port, log)
    }
}

/** `mvn -q -f stubs/server/pom.xml compile exec:java` — port from -Dhris.server.port (default 8080). */
fun main() {
    val server = HrisServer.start(port = System.getProperty("hris.server.port")?.toIntOrNull() ?: 8080, log = true)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("HRIS stand-in server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
