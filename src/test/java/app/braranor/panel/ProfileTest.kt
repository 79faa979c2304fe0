/*
 * Drives the profile tab: the restaurant details and sound card, a password change, and the logout
 * button. A wrong current password is refused; a right one ends the session, and only the new
 * password then logs in.
 */
package app.braranor.panel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {
    private fun openProfile() {
        logIn()
        waitFor("Yeni sipariş")
        click("Profil")
        waitFor("Lezzet Durağı")
    }

    @Test
    fun profileShowsTheRestaurantAndTheSoundCard() {
        openProfile()
        waitFor("Bölge: kadikoy")
        waitFor("Özel ivmo sesleri ve titreşim açık")
        waitFor("Kurye atandı")
        // The sound card lists "Kurye atandı" but no "Yeni başvuru" entry.
        assertEquals(0, compose.onAllNodesWithTextCount("Yeni başvuru"))
    }

    @Test
    fun passwordChangeLogsOutAndTheNewPasswordWorks() {
        openProfile()
        type("Mevcut şifre", "yanlis")
        type("Yeni şifre", "yenisifre9")
        click("Şifreyi değiştir")
        waitFor("Mevcut şifre hatalı")
        // The field is found by its label, which hasText also matches, and its whole content is
        // replaced.
        replace("Mevcut şifre", "ivmo1234")
        click("Şifreyi değiştir")
        // A successful change returns to the login screen.
        waitFor("Panele giriş")
        type("Kullanıcı adı", "restoran")
        type("Şifre", "yenisifre9")
        click("Giriş yap")
        waitFor("Yeni sipariş")
    }

    @Test
    fun logoutButtonEndsTheSession() {
        openProfile()
        click("Oturumu kapat")
        waitFor("Panele giriş")
        // The server keeps no session after logout.
        assertEquals(0, server.sessions.size)
    }
}
