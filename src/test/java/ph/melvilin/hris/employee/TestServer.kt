package ph.melvilin.hris.employee

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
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

    /** Signs [username] out of any earlier test's session and clears the offline store. */
    fun fresh(): HrisApp = app.also { runBlocking { it.tokenStore.clear(); it.offline.clearAll() } }
}
