/*
 * Hosts the whole Compose UI. A branded splash shows while the device integrity check runs. After
 * that, either a blocked screen or the navigation host appears. Launch intents, at creation and on
 * every new intent, are parsed into a pending call session id and a pending route.
 */
package ph.melvilin.hris.employee

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import kotlinx.coroutines.delay
import ph.melvilin.hris.employee.data.local.LocalPrefsStore.ThemeMode
import ph.melvilin.hris.employee.security.DeviceIntegrityGate
import ph.melvilin.hris.employee.security.IntegrityResult
import ph.melvilin.hris.employee.ui.components.BrandSplashScreen
import ph.melvilin.hris.employee.ui.integrity.IntegrityBlockedScreen
import ph.melvilin.hris.employee.ui.navigation.AppNavHost
import ph.melvilin.hris.employee.ui.theme.HrisTheme

class MainActivity : ComponentActivity() {
    /**
     * Read by the system splash's keep-on-screen condition and set when the first composition
     * starts its effect.
     */
    @Volatile private var systemSplashDone = false

    /**
     * Held as Compose state so that updates from onNewIntent recompose AppNavHost. Its consumed
     * callbacks reset it to null, so each value is acted on once.
     */
    private var pendingIncomingSessionId: Int? by mutableStateOf(null)
    private var pendingOpenRoute: String? by mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash library requires. The system splash then
        // stays up until systemSplashDone turns true.
        val splashScreen = installSplashScreen()
        splashScreen.setKeepOnScreenCondition { !systemSplashDone }
        super.onCreate(savedInstanceState)
        pendingIncomingSessionId = readIncomingSessionId(intent)
        pendingOpenRoute = readOpenRoute(intent)
        enableEdgeToEdge()
        setContent {
            val app = application as HrisApp
            // The mode is System until the preference flow emits, so the first frame follows the
            // device setting.
            val mode = app.localPrefs.themeModeFlow.collectAsState(initial = ThemeMode.System).value
            val dark = when (mode) {
                ThemeMode.Light -> false
                ThemeMode.Dark -> true
                ThemeMode.System -> isSystemInDarkTheme()
            }
            HrisTheme(darkTheme = dark) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    var integrity by remember { mutableStateOf<IntegrityResult?>(null) }
                    var brandSplashVisible by remember { mutableStateOf(true) }
                    LaunchedEffect(Unit) {
                        systemSplashDone = true
                        // Pads the brand splash to at least 1,200 ms in total. If the integrity
                        // check takes 300 ms, the delay is 900 ms; if it takes longer, there is no
                        // delay.
                        val startedAt = System.currentTimeMillis()
                        integrity = DeviceIntegrityGate.evaluate(this@MainActivity)
                        val elapsed = System.currentTimeMillis() - startedAt
                        val minimumSplashMs = 1_200L
                        if (elapsed < minimumSplashMs) delay(minimumSplashMs - elapsed)
                        brandSplashVisible = false
                    }
                    when {
                        // The splash stays while the timer runs or no integrity result exists yet.
                        // A Blocked result replaces navigation entirely.
                        brandSplashVisible || integrity == null -> BrandSplashScreen()
                        integrity is IntegrityResult.Blocked -> {
                            IntegrityBlockedScreen(result = integrity as IntegrityResult.Blocked)
                        }
                        else -> AppNavHost(
                            pendingIncomingSessionId = pendingIncomingSessionId,
                            onIncomingConsumed = { pendingIncomingSessionId = null },
                            pendingOpenRoute = pendingOpenRoute,
                            onOpenRouteConsumed = { pendingOpenRoute = null },
                        )
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps the activity's intent current so later reads see this one rather than the launch
        // intent.
        setIntent(intent)
        pendingIncomingSessionId = readIncomingSessionId(intent)
        pendingOpenRoute = readOpenRoute(intent)
    }

    companion object {
        const val EXTRA_INCOMING_SESSION_ID = "incoming_session_id"
        const val ACTION_INCOMING_CALL = "ph.melvilin.hris.employee.INCOMING_CALL"
        const val EXTRA_OPEN_ROUTE = "open_route"
        const val ACTION_OPEN_ROUTE = "ph.melvilin.hris.employee.OPEN_ROUTE"

        /**
         * Tries each source in order: a non-blank open_route extra, then the OPEN_ROUTE action,
         * then a "type" extra equal to "announcement". The last two both give "announcements", and
         * null is returned when none match.
         */
        fun readOpenRoute(intent: Intent?): String? {
            if (intent == null) return null
            return intent.getStringExtra(EXTRA_OPEN_ROUTE)?.takeIf { it.isNotBlank() }
                ?: if (intent.action == ACTION_OPEN_ROUTE) "announcements" else null
                ?: intent.extras?.getString("type")?.takeIf { it == "announcement" }?.let { "announcements" }
        }

        fun readIncomingSessionId(intent: Intent?): Int? {
            if (intent == null) return null
            return intent.getIntExtra(EXTRA_INCOMING_SESSION_ID, -1).takeIf { it > 0 }
                ?: intent.data?.takeIf { it.scheme == "hris" && it.host == "call" }?.lastPathSegment?.toIntOrNull()?.takeIf { it > 0 }
                // Launched from the system tray, the push's data keys arrive as raw String extras.
                ?: intent.getStringExtra("sessionId")?.takeIf { intent.getStringExtra("type") == "incoming_call" }?.toIntOrNull()?.takeIf { it > 0 }
        }
    }
}
