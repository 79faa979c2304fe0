/*
 * Drives the new-order form reached from the orders tab. The first test shows that a submit names
 * one problem at a time, in form order, and sends nothing. The second shows that picking a recent
 * customer prefills the form, and that a full submission reaches StubServer with the chosen
 * amount, meal-card brand, channel, note and ready flag. Results are read from server.orders,
 * where the new order comes first.
 */
package app.braranor.panel

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewOrderTest : AppTest() {
    /**
     * Waits for the orders screen before tapping the tab, then for the submit button, so the
     * callers start on a composed form.
     */
    private fun openNewOrder() {
        logIn()
        waitFor("Yeni sipariş")
        click("Yeni")
        waitFor("Siparişi gönder")
    }

    @Test
    fun formNamesTheFirstProblem() {
        openNewOrder()
        click("Siparişi gönder")
        // The first empty required field is the one named.
        waitFor("Mahalle zorunlu")
        type("Mahalle *", "Moda")
        type("Sokak *", "Bahariye")
        type("Bina *", "5")
        type("Kapı *", "2")
        type("Müşteri adı *", "Can")
        type("Telefon *", "0532123456")
        click("Siparişi gönder")
        // A ten-digit phone is refused; the eleven-digit one on the next line passes.
        waitFor("Geçerli müşteri telefonu gir")
        replace("0532123456", "05321234567")
        // An amount with three decimal places is refused.
        type("Tutar (TL) *", "12,345")
        click("Siparişi gönder")
        waitFor("Tutarı TL olarak gir")
        // The server still holds only its three seeded orders, so none of the refused submissions
        // were sent.
        assertEquals(3, server.orders.size)
    }

    @Test
    fun recentAddressFillsTheFormAndTheOrderIsSent() {
        openNewOrder()
        waitFor("Hızlı müşteri")
        click("Ayşe Yılmaz · Caferağa", substring = true)
        // The picked entry fills the neighbourhood and the phone and selects the cash option.
        compose.onNode(hasSetTextAction() and hasText("Mahalle *")).assert(hasText("Caferağa"))
        compose.onNode(hasSetTextAction() and hasText("Telefon *")).assert(hasText("05321234567"))
        compose.onNodeWithText("Nakit").assert(isSelected())
        click("250 ₺")
        click("Yemek")
        click("Siparişi gönder")
        // With meal-card payment chosen, sending is refused until a brand is picked.
        waitFor("Yemek kartı markasını seç")

        click("Multinet")
        // The header of the extra-fields section shows the generated order code, which starts with
        // "MAN-".
        click("Ek alanlar (kod: MAN-", substring = true)
        click("Getir")
        type("Teslimat notu", "Zile basma")
        click("Siparişi gönder")
        // Back on the orders tab, which reloads and shows the new order, already marked ready.
        waitFor("Yeni sipariş")
        // Two nodes show the ready mark: the new order and the seeded order that already had it.
        compose.waitUntil(5_000) { compose.onAllNodesWithTextCount("Hazır işaretlendi") == 2 }
        val order = server.orders.first()
        assertTrue(order.getString("orderCode").startsWith("MAN-"))
        // The 250 ₺ quick amount is stored in kuruş: 250 × 100 = 25,000.
        assertEquals(25_000L, order.getLong("amountKurus"))
        assertEquals("Multinet", order.getString("receiptMealCardBrand"))
        assertEquals("Getir", order.getString("channel"))
        assertEquals("Zile basma", order.getString("note"))
        assertTrue(order.getBoolean("readyMarked"))
    }
}
