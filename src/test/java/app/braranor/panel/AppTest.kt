/*
 * Gives each UI test class a shared fixture. Before each test a StubServer starts, its URL is
 * written under "server_url" in the "ivmo_panel_session" preferences, and every MediaPlayer shadow
 * gets fixed media info. After each test the server stops. Subclasses drive MainActivity only
 * through text-based helpers, with logIn chaining launch, waitFor, type and click to fill in and
 * submit the login form, and the top-level extensions add text replacement and node counting on
 * the same rule.
 */
package app.braranor.panel

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.braranor.panel.core.PanelApplication
import app.braranor.panel.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowMediaPlayer

/** Runs MainActivity against the stand-in server, started on a free loopback port. */
abstract class AppTest {
    /**
     * The rule owns no activity and only finds the Compose content of the activity that launch()
     * starts, so a test must call launch() or logIn() before it queries nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Assigned in startServer before each test, so reading it any earlier throws.
     */
    lateinit var server: StubServer
    /**
     * Resolved on every read and cast to PanelApplication, so the cast fails if the runner
     * supplies another application class.
     */
    val app: PanelApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and server.url carries the chosen port, so the
        // URL is read only after start().
        server = StubServer(0).start()
        // Runs before any launch, so the first screen already uses this address.
        pointAt(server.url)
        // Every player reports a 300 ms clip with no preparation delay, so panel sounds can play
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun stopServer() = server.stop()

    fun pointAt(url: String) {
        // commit() writes synchronously, so the address is stored before the next step, such as a
        // click, makes a request.
        app.getSharedPreferences("ivmo_panel_session", Context.MODE_PRIVATE).edit().putString("server_url", url).commit()
    }

    /**
     * Each call starts a new activity and returns its own scenario.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Polls until some node's text contains text as a substring, so "%33" matches inside a longer
     * label. waitUntil throws once timeoutMs has passed.
     */
    fun waitFor(text: String, timeoutMs: Long = 5_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * hasText also matches a text field's label, so the field is found by its label.
     * performTextInput appends to what is there, so a filled field needs replace().
     */
    fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** Clicks the node with [text], scrolled into view where it lies in a scrolling column. */
    fun click(text: String, substring: Boolean = false) =
        compose.onNodeWithText(text, substring).apply { runCatching { performScrollTo() } }.performClick()

    /**
     * Waits for the button first, because launch returns before the login screen is composed. The
     * scenario is returned so tests can move its lifecycle.
     */
    fun logIn(login: String = "restoran", password: String = "ivmo1234") = launch().also {
        waitFor("Giriş yap")
        type("Kullanıcı adı", login)
        type("Şifre", password)
        click("Giriş yap")
    }
}

/**
 * Matches a field by its current content or by its label and swaps the whole text, where type()
 * would append.
 */
fun AppTest.replace(current: String, text: String) =
    compose.onNode(hasSetTextAction() and hasText(current)).performTextReplacement(text)

/**
 * Returns 0 when nothing matches, where a single-node query would fail.
 */
fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
