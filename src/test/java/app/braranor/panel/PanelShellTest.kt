/*
 * Checks the shell around the panel screens. The first test switches tabs through the bottom bar.
 * The second opens the sound and account dialog by its content description, plays a preview, turns
 * sounds off through the one toggleable node and logs out. Along the way it checks the vibrator
 * shadow, PanelSound's stored setting and StubServer's sessions.
 */
package app.braranor.panel

import android.os.Vibrator
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import app.braranor.panel.core.PanelSound
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PanelShellTest : AppTest() {
    @Test
    fun bottomBarSwitchesTheTabs() {
        logIn()
        waitFor("Yeni sipariş")
        click("Yeni")
        waitFor("Siparişi gönder")
        click("Profil")
        waitFor("Lezzet Durağı")
        click("Siparişler")
        waitFor("WEB-1001")
    }

    @Test
    fun soundDialogTogglesPreviewsAndLogsOut() {
        logIn()
        waitFor("Yeni sipariş")
        compose.onNodeWithContentDescription("Ses ve hesap ayarları").performClick()
        waitFor("Sesler ve hesap")
        click("Dinle: Kurye yolda")
        // Lets the click's effects settle before the vibrator shadow is read.
        compose.waitForIdle()
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)

        // onNode fails if more than one node matches, so the sound switch must be the only
        // toggleable node in the dialog.
        compose.onNode(isToggleable()).performClick()
        waitFor("Kapalı")
        assertFalse(PanelSound.isEnabled(app))
        // With sounds off, the preview buttons are gone.
        assertTrue(compose.onAllNodesWithTextCount("Dinle:") == 0)

        click("Oturumu kapat")
        waitFor("Panele giriş")
        // Logging out also removes the session on the server.
        assertTrue(server.sessions.isEmpty())
    }
}
