package ph.melvilin.hris.employee

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import ph.melvilin.hris.employee.data.api.ApiClient
import ph.melvilin.hris.employee.data.api.FaceLoginRequest
import ph.melvilin.hris.server.HrisServer

/**
 * One HRIS server replacement per test JVM on a free port; the app is pointed at it through the
 * hris.baseUrl property, which must be set before HrisApp.onCreate (call [up] from @BeforeClass).
 */
object TestServer {
    var server: HrisServer = HrisServer.start(port = 0)
        private set

    fun up() {
        System.setProperty("hris.baseUrl", "http://127.0.0.1:${server.port}/api/")
    }

    fun down() = server.stop()

    fun restart() {
        server = server.restart()
    }

    val app: HrisApp get() = ApplicationProvider.getApplicationContext()

    /** Enrolled templates of the seeded accounts (stubs/server/seed.json). */
    val faces: Map<String, String> by lazy { synchronized(server.state) { server.state.accounts.associate { it.username to it.faceTemplate.orEmpty() } } }

    /** True while a test's own [call] waits: its calls keep OkHttp's threads (see UiTest). */
    @Volatile var inPlace = false
        private set

    /** Runs [block] (ApiClient calls) for the test itself, blocking. */
    fun <T> call(block: suspend () -> T): T = try { inPlace = true; runBlocking { block() } } finally { inPlace = false }

    /** Signs in through the app's ApiClient and stores the pair as the app does after face sign-in. */
    fun signIn(username: String = "jdelacruz") = call {
        val pair = ApiClient.api.faceLogin(FaceLoginRequest(username, faces.getValue(username), true, "test-device"))
        app.tokenStore.saveToken(pair.accessToken!!, pair.employeeId, pair.refreshToken, "test-device")
        pair
    }

    /**
     * Signs any earlier session out of any earlier test's session and clears the offline store;
     * calls an earlier test left ringing end (their cards would push Home's buttons off the screen).
     */
    fun fresh(): HrisApp = app.also {
        runBlocking { it.tokenStore.clear(); it.offline.clearAll() }
        synchronized(server.state) { server.state.calls.filter { c -> c.status == "ringing" }.forEach { c -> c.status = "ended" } }
    }
}
