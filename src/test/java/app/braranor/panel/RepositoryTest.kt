/*
 * Tests the API client and RestaurantRepository directly, without the UI. It covers two-factor
 * reply parsing, the body createOrder sends and what it returns for a duplicate code, and how
 * orders, recent addresses and today's figures are read. Each network test first logs in through
 * app.api inside runBlocking, so the repository's calls carry that client's session. Assertions
 * then read StubServer's stored orders.
 */
package app.braranor.panel

import app.braranor.panel.core.ApiResult
import app.braranor.panel.core.TwoFactorChallenge
import app.braranor.panel.restoran.NewOrderInput
import app.braranor.panel.restoran.NewOrderItemInput
import app.braranor.panel.restoran.RestaurantRepository
import app.braranor.panel.restoran.RestaurantTodayStats
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client's and the repository's own rules, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest : AppTest() {
    /**
     * A new repository is built on every access, over the application's shared api client.
     */
    private val repository get() = RestaurantRepository(app.api)

    @Test
    fun parseTwoFactorReadsTheChallenge() {
        val challenge = """{"twoFactorRequired":true,"twoFactorToken":"t","totpBound":false,"secret":"S","otpauthUrl":" "}"""
        // The blank otpauthUrl comes back as null, and the other fields are copied as sent.
        assertEquals(TwoFactorChallenge(false, "t", "S", null), app.api.parseTwoFactor(ApiResult(200, challenge)))
        // A reply without the two-factor fields is not a challenge and yields null.
        assertNull(app.api.parseTwoFactor(ApiResult(200, """{"token":"x"}""")))
    }

    @Test
    fun createOrderSendsTheFormAsTheServerExpects() = runBlocking {
        // The result is ignored, so the calls below rely on the client keeping the session from
        // this login.
        app.api.login("restoran", "ivmo1234")
        val input = NewOrderInput(
            orderCode = " K-1 ", neighborhood = "Moda", street = "Bahariye", building = "1", door = "2",
            customerName = "Can", customerPhone = "05321234567", paymentType = "NAKIT", mealCardBrand = "Sodexo",
            items = listOf(NewOrderItemInput(" Pide ", 0, 0, " "), NewOrderItemInput(" ", 2, 500)),
        )
        val created = repository.createOrder(input, 1_000, markReadyImmediately = false)
        assertEquals(201, created.status)
        val order = server.orders.first()
        // The order code is trimmed before sending.
        assertEquals("K-1", order.getString("orderCode"))
        // The meal-card brand is left out because the payment is NAKIT.
        assertFalse(order.has("receiptMealCardBrand"))
        // The item with a blank name is dropped. The other keeps its trimmed name and goes out
        // with qty 1 and no other fields.
        assertEquals("""[{"name":"Pide","qty":1}]""", order.getJSONArray("items").toString())
        // With markReadyImmediately false, the order is not marked ready.
        assertFalse(order.getBoolean("readyMarked"))
        // The same code again is refused, and the refusal is what comes back.
        assertEquals(409, repository.createOrder(input, 1_000, markReadyImmediately = true).status)
    }

    @Test
    fun ordersStatsAndRecentAddressesAreReadLeniently() = runBlocking {
        app.api.login("restoran", "ivmo1234")
        // Inserted at index 0 so that it is the first order read back.
        server.orders.add(0, JSONObject("""{"id":"x","status":"PENDING","createdAt":"2026-01-01T12:00:00Z","customer":{"phone":"1"}}"""))
        val bare = repository.orders().first()
        // A customer with only a phone is read as null, and missing items as null, instead of
        // failing.
        assertNull(bare.customer)
        assertNull(bare.items)
        // Only three addresses exist although five are asked for; the bare order adds none.
        assertEquals(3, repository.recentAddresses(5).size)
        // A limit of 2 keeps the first two, in this order.
        assertEquals(listOf("Mehmet Kaya", "Ayşe Yılmaz"), repository.recentAddresses(2).map { it.customerName })

        server.orders.clear()
        // Today is taken in the Europe/Istanbul zone, and with no orders the figures are zeros and
        // null.
        val today = LocalDate.now(ZoneId.of("Europe/Istanbul")).toString()
        assertEquals(RestaurantTodayStats(today, 0, 0, null), repository.todayStats())
    }
}
