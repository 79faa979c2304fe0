/*
 * Checks the panel's pure rules: how ApiResult turns a status and body into user text, when an
 * order can or must be marked ready, the day's ready rate, which sound cues follow status changes,
 * and how cards format money, times, statuses and addresses. Every order here is created at noon
 * UTC, so the time checks count minutes from noon.
 */
package app.braranor.panel

import app.braranor.panel.core.ApiResult
import app.braranor.panel.core.ManagerAlertSnapshot
import app.braranor.panel.core.PanelCue
import app.braranor.panel.core.PanelRole
import app.braranor.panel.core.PanelSound
import app.braranor.panel.core.money
import app.braranor.panel.core.orderStatus
import app.braranor.panel.core.paymentTypeLabel
import app.braranor.panel.core.shortTime
import app.braranor.panel.restoran.Address
import app.braranor.panel.restoran.Order
import app.braranor.panel.restoran.RestaurantReadyRules
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the jobs: error texts, readiness, status cues and the cards' formatting. */
class RulesTest {
    @Test
    fun apiResultMessagesHideTechnicalText() {
        assertTrue(ApiResult(null, "__TIMEOUT__").message().startsWith("Sunucu yanıt vermedi"))
        assertTrue(ApiResult(null, "Connection refused").message().startsWith("Sunucuya ulaşılamadı"))
        // 503 and 500 both get fixed texts, and the 500 case does so even over a readable server
        // message.
        assertTrue(ApiResult(503, "{}").message().startsWith("Hizmet şu an"))
        assertTrue(ApiResult(500, """{"message":"Kayıt yok"}""").message().startsWith("Sunucuda geçici"))
        // Other 4xx codes pass the message through, trimmed; an array message is joined with
        // newlines and its blank entries are dropped.
        assertEquals("Kayıt yok", ApiResult(400, """{"message":" Kayıt yok "}""").message())
        assertEquals("a\nb", ApiResult(422, """{"message":["a"," ","b"]}""").message())
        // 401 and 409 keep a fixed text whatever the body holds, even when the body is not JSON.
        assertTrue(ApiResult(401, """{"message":"Unauthorized"}""").message().startsWith("Oturum süresi doldu"))
        assertTrue(ApiResult(409, "<html>").message().startsWith("Bu işlem mevcut kayıtla"))
    }

    /**
     * Equals the creation time that order() passes, so noon plus n minutes means n minutes after
     * ordering.
     */
    private val noon = Instant.parse("2026-01-01T12:00:00Z").toEpochMilli()

    private fun order(status: String = "PENDING", readyAt: String? = null, readyMarked: Boolean = false, hazir: Boolean = false, id: String = "1") =
        Order(
            id, "K", "2026-01-01T12:00:00Z", null, readyAt, status, null, null, null, null, 0, null, null,
            Address(null, null, null, null, null, null, null, null, null), null, null, null, hazir, readyMarked,
        )

    @Test
    fun readyRules() {
        assertTrue(RestaurantReadyRules.canMarkReady(order("ASSIGNED"), emptySet()))
        assertFalse(RestaurantReadyRules.canMarkReady(order("PICKED_UP"), emptySet()))
        assertFalse(RestaurantReadyRules.canMarkReady(order(), setOf("1")))
        assertFalse(RestaurantReadyRules.canMarkReady(order(readyMarked = true), emptySet()))
        // Without a ready time: fifteen minutes after the order.
        assertFalse(RestaurantReadyRules.isOverdueForReady(order(), emptySet(), noon + 14 * 60_000))
        assertTrue(RestaurantReadyRules.isOverdueForReady(order(), emptySet(), noon + 15 * 60_000))
        // A ready time (here with an offset) wins over the fallback; the server's flag wins over both.
        assertFalse(RestaurantReadyRules.isOverdueForReady(order(readyAt = "2026-01-01T15:30:00+03:00"), emptySet(), noon + 20 * 60_000))
        // With hazir set, the order is overdue at zero elapsed minutes, yet an id in the passed
        // set still suppresses it.
        assertTrue(RestaurantReadyRules.isOverdueForReady(order(hazir = true), emptySet(), noon))
        assertFalse(RestaurantReadyRules.isOverdueForReady(order(hazir = true), setOf("1"), noon))
        // Order 3 is cancelled and left out. Of orders 1, 2 and 4, order 1 counts by its flag and
        // order 2 by the set, so 2 * 100 / 3 gives 66, rounded down.
        val day = listOf(order(readyMarked = true), order(id = "2"), order("CANCELLED", id = "3"), order(id = "4"))
        assertEquals(66, RestaurantReadyRules.readyRatePercent(day, setOf("2")))
        // With no order left to count, the rate is null rather than zero.
        assertNull(RestaurantReadyRules.readyRatePercent(listOf(order("REJECTED")), emptySet()))
    }

    @Test
    fun statusChangesPickTheirCues() {
        // With no earlier statuses there is nothing to compare, so no cue is raised.
        assertEquals(emptyList<Any>(), PanelSound.detectRestaurantTransitions(emptyMap(), listOf("1" to "DELIVERED")))
        // Cues come in the current list's order. Order 3 is unchanged and order 4 has no earlier
        // status, so both are silent, and REJECTED takes the cancelled cue.
        assertEquals(
            listOf("1" to PanelCue.REST_ASSIGNED, "2" to PanelCue.REST_CANCELLED, "5" to PanelCue.REST_ONWAY),
            PanelSound.detectRestaurantTransitions(
                mapOf("1" to "PENDING", "2" to "ASSIGNED", "3" to "PENDING", "5" to "ASSIGNED"),
                listOf("1" to "ASSIGNED", "2" to "REJECTED", "3" to "PENDING", "4" to "DELIVERED", "5" to "PICKED_UP"),
            ),
        )
        // The first and fourth counts rise and the second falls, and two cues are expected, in
        // this order.
        assertEquals(
            listOf(PanelCue.MGR_DELAYED, PanelCue.MGR_CASH),
            PanelSound.detectManagerTransitions(ManagerAlertSnapshot(1, 2, 0, 0), ManagerAlertSnapshot(2, 1, 0, 1)),
        )
        // A null previous snapshot raises nothing, however high the counts are.
        assertEquals(emptyList<PanelCue>(), PanelSound.detectManagerTransitions(null, ManagerAlertSnapshot(5, 5, 5, 5)))
        assertEquals(
            listOf(PanelCue.REST_ASSIGNED, PanelCue.REST_ONWAY, PanelCue.REST_DELIVERED, PanelCue.REST_CANCELLED),
            PanelCue.forRole(PanelRole.RESTORAN),
        )
    }

    @Test
    fun cardFormatting() {
        // The amount is in hundredths: 123456 becomes 1.234,56, with a dot grouping thousands and
        // a comma before the decimals.
        assertEquals("1.234,56 ₺", money(123456))
        // 12:00 UTC is shown as 15:00, three hours ahead, and text that does not parse gives a
        // dash.
        assertEquals("15:00", shortTime("2026-01-01T12:00:00Z"))
        assertEquals("—", shortTime("dün"))
        assertEquals("Yolda", orderStatus("PICKED_UP"))
        assertEquals("BEKLEMEDE", orderStatus("BEKLEMEDE"))
        assertEquals("—", paymentTypeLabel(null))
        // The repeated Moda is shown once, the blank and null parts are skipped, and the door
        // number gets a Kapı prefix.
        assertEquals(
            "Moda, 5, Kapı 2, Kadıköy /, İstanbul",
            Address("Moda", "Moda", "5", " ", "2", null, "Kadıköy", "İstanbul", null).display,
        )
        assertEquals("Adres belirtilmemiş", order().address.display)
    }
}
