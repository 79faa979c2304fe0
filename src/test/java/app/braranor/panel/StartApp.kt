/*
 * Runs the app under Robolectric against the test server from AppTest and waits for the login
 * screen. It logs in only when credentials come as system properties, then prints every visible
 * and typed text. Under native graphics it also saves a PNG of the root.
 */
package app.braranor.panel

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the app as a user would (README): the stand-in server, then MainActivity against it;
 * prints the texts on the screen and, with native graphics, saves target/screen.png. With
 * -Dpanel.login=USER -Dpanel.password=… it logs in and shows the panel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        waitFor("Giriş yap")
        // Skipped unless panel.login is set, and a missing password is sent empty. Both texts must
        // appear before anything is printed.
        System.getProperty("panel.login")?.let { login ->
            logInHere(login, System.getProperty("panel.password").orEmpty())
            waitFor("Yeni sipariş")
            waitFor("%")
        }
        println("== ${server.url} — on the screen:")
        // Every root is walked, not just the first, so texts in separate windows are printed too.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::printTexts)
        // captureToImage needs Robolectric's native graphics mode, so without it only the texts
        // are printed.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val png = File("target/screen.png")
            png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== saved ${png.absolutePath}")
        }
    }

    private fun logInHere(login: String, password: String) {
        type("Kullanıcı adı", login)
        type("Şifre", password)
        click("Giriş yap")
    }

    private fun printTexts(node: SemanticsNode) {
        // A missing property gives null here. A node is printed only if it has visible or typed
        // text, with the typed part in brackets, and its children follow depth first.
        val text = node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.joinToString(" ")
        val typed = node.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text
        if (!text.isNullOrBlank() || !typed.isNullOrBlank()) println("  ${text.orEmpty()}${typed?.let { " [$it]" }.orEmpty()}")
        node.children.forEach(::printTexts)
    }
}
