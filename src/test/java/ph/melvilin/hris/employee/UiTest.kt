package ph.melvilin.hris.employee

import android.content.Intent
import android.app.Activity
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ph.melvilin.hris.employee.data.api.ApiClient
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.robolectric.annotation.GraphicsMode

/** Starts MainActivity as the launcher does, against the server replacement, and reads its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class UiTest {
    companion object {
        @BeforeClass @JvmStatic fun up() = TestServer.up()
    }

    /**
     * True: the screens' coroutines (rememberCoroutineScope, LaunchedEffect) run on the test's main
     * thread (the v2 rule's StandardTestDispatcher) instead of on the thread that resumed them.
     * Note: a screen with an endless polling loop may then never be idle.
     */
    open val effectsOnMainThread: Boolean get() = false

    @get:Rule val compose = if (effectsOnMainThread) androidx.compose.ui.test.junit4.v2.createEmptyComposeRule() else createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start(intent: Intent? = null): ActivityScenario<MainActivity> =
        (if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent))
            .also { scenario = it }

    @After fun close() { scenario?.close() }

    /**
     * The compose test rule resumes effect coroutines on the thread that ended their last suspension
     * (Room's, OkHttp's) where the app's main dispatcher brings them back to main; lifecycle's
     * main-thread check then refuses e.g. the navigation after sign-out. Here every thread counts as main.
     */
    @Before fun anyThreadIsMain() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        private val d = DefaultTaskExecutor()
        override fun executeOnDiskIO(runnable: Runnable) = d.executeOnDiskIO(runnable)
        override fun postToMainThread(runnable: Runnable) = d.postToMainThread(runnable)
        override fun isMainThread() = true
    })

    @After fun mainThreadAgain() = ArchTaskExecutor.getInstance().setDelegate(null)

    /** The Retrofit instance behind ApiClient.api (remade with the app for each test). */
    private val retrofit by lazy {
        val handler = java.lang.reflect.Proxy.getInvocationHandler(ApiClient.api)
        handler.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(handler) as retrofit2.Retrofit
    }

    /**
     * The compose rule resumes a screen coroutine on the thread that woke it, so a response read on
     * OkHttp's thread would update (and lay out) the screen there, racing the main thread. Here the
     * app's calls run on the main looper instead, where a device's dispatcher brings their results;
     * a test's own blocking calls ([TestServer.call]) keep OkHttp's threads.
     */
    @Before fun callsOnMainThread() {
        val calls = (retrofit.callFactory() as okhttp3.OkHttpClient).dispatcher
        val pool = calls.executorService
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        val onMain = object : java.util.concurrent.AbstractExecutorService() {
            override fun execute(command: Runnable) { if (TestServer.inPlace) pool.execute(command) else main.post(command) }
            override fun shutdown() {}
            override fun shutdownNow() = mutableListOf<Runnable>()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: java.util.concurrent.TimeUnit) = true
        }
        okhttp3.Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(calls, onMain)
    }

    fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** The whole screen's semantics, for a failure's message. */
    fun screen() = compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE)

    fun waitText(text: String, substring: Boolean = false, ms: Long = 20_000) = try {
        compose.waitUntil(ms) { has(text, substring) }
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        println("SCREEN waiting for $text:\n" + screen())
        throw e
    }

    /** Waits for [condition] (e.g. on the server's state) while the app's posted calls run. */
    fun settle(ms: Long = 20_000, condition: () -> Boolean) = compose.waitUntil(ms) { compose.waitForIdle(); condition() }

    fun click(text: String, substring: Boolean = false) {
        waitText(text, substring)
        compose.onNodeWithText(text, substring).performClick()
        compose.waitForIdle()
    }

    /** Taps a bottom-navigation (or other) tab by its label; labels also stand in titles and chips. */
    fun openTab(label: String) {
        val node = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        compose.waitUntil(20_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(node).performClick()
        compose.waitForIdle()
    }

    /** Answers the file picker the app just launched (GetContent) with a file [name] holding [bytes]. */
    fun pickFile(name: String, bytes: ByteArray) {
        val uri = Uri.parse("content://hris.test/$name")
        shadowOf(TestServer.app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        compose.waitForIdle()
        scenario!!.onActivity { a ->
            val asked = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        compose.waitForIdle()
    }

    /** Scrolls [node] into view when it sits in a scrolling parent (a no-op elsewhere, e.g. in a dialog). */
    fun scrolled(node: SemanticsNodeInteraction) = node.also { try { it.performScrollTo() } catch (_: AssertionError) {} }

    /** Types into the text field labelled [label], replacing what it held. */
    fun type(label: String, text: String) {
        waitText(label)
        scrolled(compose.onNode(hasText(label) and hasSetTextAction())).performTextReplacement(text)
    }

    /** Like [click], for a node that may lie below the fold of a scrolling column. */
    fun scrollClick(text: String, substring: Boolean = false) {
        waitText(text, substring)
        scrolled(compose.onNodeWithText(text, substring)).performClick()
        compose.waitForIdle()
    }

    /** From the signed-in main screen: the More tab, then its row [row]. */
    fun openMore(row: String) {
        waitText("More")
        compose.onAllNodesWithText("More").filter(hasClickAction()).onFirst().performClick()
        waitText("Profile / sign out")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row))
        click(row)
    }

    /** Clicks the [button] nearest below the (lazy-list) text [anchor], e.g. the Approve of one row. */
    fun clickBelow(anchor: String, button: String) {
        listed(anchor, true)
        val top = compose.onNodeWithText(anchor, true).fetchSemanticsNode().boundsInRoot.top
        val all = compose.onAllNodesWithText(button)
        val i = all.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.top > top }.minByOrNull { it.value.boundsInRoot.top }?.index
            ?: error("No $button below $anchor:\n" + screen())
        all[i].performClick()
        compose.waitForIdle()
    }

    /** Waits until the (lazy) list shows an item with [text], scrolled into view. */
    fun listed(text: String, substring: Boolean = false) {
        val end = System.currentTimeMillis() + 20_000
        while (true) try {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring))
            return compose.waitForIdle()
        } catch (e: AssertionError) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(100)
            compose.waitForIdle()
        }
    }
}
