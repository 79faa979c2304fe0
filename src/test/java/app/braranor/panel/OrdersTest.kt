/*
 * Covers the orders tab: card contents and today's figures, empty and failed loads, periodic and
 * pull-down refreshes with the notifications they post, the order detail with its dial action, and
 * marking an order ready. Tests change StubServer's data with setStatus, clear or stop between
 * loads, then wait for the screen to follow. Where timing matters they advance the Compose main
 * clock by hand. Posted notifications are read back by channel id from the NotificationManager
 * shadow.
 */
package app.braranor.panel

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrdersTest : AppTest() {
    /**
     * Lists the channel id of each notification the shadow currently holds.
     */
    private fun postedChannels() =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.channelId }

    @Test
    fun cardsShowTheOrdersAndTodaysFigures() {
        logIn()
        waitFor("WEB-1001")
        // Each text is awaited in turn, and substring matching lets it sit inside a longer label.
        for (text in listOf("Bekliyor", "345,00 ₺", "Nakit", "Caferağa, Moda Cad., 12, Kapı 3", "2× Lahmacun", "Kurye: Ali Kurye", "%33")) {
            waitFor(text)
        }
        // Only WEB-1001 is past its preparation time; TEL-1002 is due in ten minutes.
        assertEquals(1, compose.onAllNodesWithTextCount("Hazır bekleniyor"))
        click("Yeni sipariş")
        waitFor("Siparişi gönder")
    }

    @Test
    fun emptyAndFailedLoadsSaySo() {
        // Cleared before login, so the very first load returns no orders.
        server.orders.clear()
        logIn()
        waitFor("Bugün henüz sipariş yok.")
        server.stop()
        // A swipe down on the scrolling list refreshes at once, and this time the request fails
        // because the server has stopped.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor("Sunucuya ulaşılamadı")
    }

    @Test
    fun refreshRunsEvery15sWhileStartedAndAlertsOnChanges() {
        // Granted first, because the test expects notifications to be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val scenario = logIn()
        waitFor("%33")
        server.setStatus("o2", "PICKED_UP")
        // One 15 s step of the Compose clock triggers one refresh, which shows the test relies on
        // the timer running on that clock.
        compose.mainClock.advanceTimeBy(15_000)
        waitFor("Yolda")
        // PICKED_UP appears as "Yolda" and posts on the on-the-way channel.
        assertEquals(listOf("ivmo_rest_onway_v1"), postedChannels())

        // Stopped, nothing is fetched; started again, it fetches at once. One order keeps one notification.
        scenario.moveToState(Lifecycle.State.CREATED)
        server.setStatus("o2", "DELIVERED")
        // Three refresh periods pass while the activity is only CREATED, and the notification list
        // stays as it was.
        compose.mainClock.advanceTimeBy(45_000)
        assertEquals(listOf("ivmo_rest_onway_v1"), postedChannels())
        scenario.moveToState(Lifecycle.State.RESUMED)
        // On resume the fetch comes without any clock advance, and the delivered notification
        // replaces the earlier one.
        compose.waitUntil(5_000) { postedChannels() == listOf("ivmo_rest_delivered_v1") }
    }

    @Test
    fun pullDownRefreshesAtOnce() {
        logIn()
        waitFor("%33")
        server.setStatus("o2", "CANCELLED")
        // The cancellation shows without waiting out the 15 s period.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitFor("İptal")
    }

    @Test
    fun tappedOrderShowsItsDetailAndDialsTheCustomer() {
        logIn()
        waitFor("WEB-1001")
        click("WEB-1001")
        waitFor("Müşteri: Ayşe Yılmaz")
        waitFor("Not: Acılı")
        // The leading space makes the text equal to the phone button's label, since matching here
        // is exact.
        click(" 05321234567")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:05321234567", intent.dataString)
    }

    @Test
    fun markReadyConfirmsThenRecordsIt() {
        logIn()
        waitFor("TEL-1002")
        // Both unmarked orders show the button, and the first one belongs to TEL-1002, which the
        // server stores as o3.
        assertEquals(2, compose.onAllNodesWithTextCount("Hazırlandı"))
        compose.onAllNodesWithText("Hazırlandı")[0].performClick()
        waitFor("TEL-1002 hazır işaretlenecek")
        click("Evet, hazır")
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Hazır işaretlendi") == 2 }
        assertTrue(server.orders.first { it.getString("id") == "o3" }.getBoolean("readyMarked"))
        val prefs = app.getSharedPreferences("ivmo_restaurant_ready", Context.MODE_PRIVATE)
        // The preferences hold one entry whose value is the set of marked order ids.
        assertEquals(setOf("o3"), prefs.all.values.single())

        // The server refuses an order that moved on meanwhile.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Hazırlandı") and isEnabled()).fetchSemanticsNodes().size == 1 }
        click("Hazırlandı")
        // The status changes after the dialog opens but before confirming, so the server refuses
        // the mark.
        server.setStatus("o2", "CANCELLED")
        click("Evet, hazır")
        waitFor("Bu sipariş artık hazır işaretlenemez")
    }
}
