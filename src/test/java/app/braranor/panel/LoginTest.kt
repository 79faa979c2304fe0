/*
 * Exercises login end to end against StubServer accounts: password login, refusals, both
 * authenticator paths, a forced password change, the check of a stored session at start, and the
 * update offer. Each test launches MainActivity and drives the screens by their text. It then
 * checks the outcome in SessionStore, the clipboard, a started intent, or the server's users and
 * sessions maps. Authenticator codes come from totp over the same secret the server holds for that
 * user.
 */
package app.braranor.panel

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import app.braranor.panel.core.PanelCue
import app.braranor.panel.core.Session
import app.braranor.panel.core.SessionStore
import app.braranor.panel.stub.totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    @Test
    fun startWithoutSessionShowsLoginAndMakesTheChannels() {
        launch()
        waitFor("Panele giriş")
        // The channels exist before any login, one for each PanelCue entry's channelId.
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.map { it.id }
        assertTrue(channels.containsAll(PanelCue.entries.map { it.channelId }))
    }

    @Test
    fun rightPasswordOpensThePanel() {
        logIn()
        waitFor("WEB-1001")
        // A successful login persists the session.
        assertNotNull(SessionStore(app).load())
    }

    @Test
    fun refusedLoginsShowTheReason() {
        launch()
        waitFor("Giriş yap")
        // With both fields empty, the form is refused before the server is involved.
        click("Giriş yap")
        waitFor("Kullanıcı adı ve şifre zorunlu")
        type("Kullanıcı adı", "restoran")
        type("Şifre", "yanlis")
        click("Giriş yap")
        waitFor("Kullanıcı adı veya şifre hatalı")
        // Nothing listens on loopback port 1. The same click then fails to connect, which shows
        // the address is read again for each request.
        pointAt("http://127.0.0.1:1")
        click("Giriş yap")
        waitFor("Sunucuya ulaşılamadı")
    }

    @Test
    fun boundAuthenticatorAsksForTheCode() {
        logIn("iki")
        waitFor("6 haneli kodu")
        type("Doğrulama kodu", "000000")
        click("Doğrula")
        waitFor("Doğrulama kodu hatalı")
        // The field still shows the rejected code, so it is found by that content and replaced
        // with a code computed from the bound secret.
        replace("000000", totp("JBSWY3DPEHPK3PXP"))
        click("Doğrula")
        waitFor("Yeni sipariş")
    }

    @Test
    fun unboundAuthenticatorIsSetUpFromTheSecret() {
        logIn("yeni")
        // An unbound user is shown the setup URI for the account instead of a code prompt.
        waitFor("otpauth://totp/ivmo:yeni")
        click("Anahtarı kopyala")
        waitFor("Kopyalandı")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // The clipboard holds the bare secret, the same one that totp uses on the next line.
        assertEquals("KRUGKIDROVUWG2ZA", clip)
        type("Doğrulama kodu", totp("KRUGKIDROVUWG2ZA"))
        click("Doğrula")
        waitFor("Yeni sipariş")
        // A successful first verification binds the authenticator on the server.
        assertTrue(server.users.getValue("yeni").totpBound)
    }

    @Test
    fun temporaryPasswordMustBeChangedFirst() {
        logIn("degis", "gecici12")
        waitFor("Yeni şifre belirle")
        type("Mevcut şifre", "gecici12")
        type("Yeni şifre", "kisa")
        click("Şifreyi değiştir")
        waitFor("en az 8 karakter")
        replace("Yeni şifre", "yenisifre9")
        click("Şifreyi değiştir")
        waitFor("Yeni sipariş")
        // The server now stores the new password.
        assertEquals("yenisifre9", server.users.getValue("degis").password)
    }

    @Test
    fun storedSessionIsCheckedAtStart() {
        // Only the "valid" token is registered on the server, tied to the restoran user, so
        // "revoked" below is an unknown token.
        server.sessions["valid"] = server.users.getValue("restoran")
        restartWith("valid")
        waitFor("Yeni sipariş")

        // The server refuses an unknown token, so the stored session is cleared and login is
        // shown.
        restartWith("revoked")
        waitFor("Panele giriş")
        assertNull(SessionStore(app).load())

        // No answer at all keeps the session.
        pointAt("http://127.0.0.1:1")
        // With no answer at all, the error is shown but the token survives, as the next assertion
        // checks.
        restartWith("kept")
        waitFor("Sunucuya ulaşılamadı")
        assertEquals("kept", SessionStore(app).load()?.token)
    }

    /**
     * Re-running Application.onCreate after saving makes the app start from the stored session as
     * it would on a cold start.
     */
    private fun restartWith(token: String) {
        SessionStore(app).save(Session(token, false))
        app.onCreate()
        launch()
    }

    @Test
    fun newerVersionOnTheServerOffersItsDownload() {
        // Resets the static checkedThisSession field through reflection, since an earlier test in
        // the same process may have set it. The null receiver works only because the field is
        // static.
        Class.forName("app.braranor.panel.core.PanelUpdateSession").getDeclaredField("checkedThisSession")
            .apply { isAccessible = true }.setBoolean(null, false)
        // Version code 2 is offered as "1.2", and the download file name carries the code.
        server.latestVersionCode = 2
        logIn()
        waitFor("Yeni sürüm: 1.2")
        click("İndir")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The download opens the server's apk path with ACTION_VIEW.
        assertEquals("${server.url}/app/ivmo-restoran-2.apk", intent.dataString)
    }
}
