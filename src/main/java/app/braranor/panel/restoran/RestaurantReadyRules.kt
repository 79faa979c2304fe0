/*
 * Decides whether orders can be marked ready, are overdue, or count as ready, and computes a ready
 * rate. An order is ready-confirmed by its own flag or by a caller-supplied set of locally
 * confirmed ids. Timestamps parse leniently, giving null on blank or bad text.
 */
package app.braranor.panel.restoran

import java.time.Instant
import java.time.OffsetDateTime

object RestaurantReadyRules {
    private val ELIGIBLE_STATUSES = setOf("PENDING", "ASSIGNED")

    fun parseIsoMs(iso: String?): Long? {
        if (iso.isNullOrBlank()) return null
        // Tries a plain UTC instant first, then an offset form; if both fail, the result is null.
        return runCatching { Instant.parse(iso.trim()).toEpochMilli() }.getOrElse {
            runCatching { OffsetDateTime.parse(iso.trim()).toInstant().toEpochMilli() }.getOrNull()
        }
    }

    fun isReadyConfirmed(order: Order, locallyConfirmedIds: Set<String>): Boolean =
        order.readyMarked || order.id in locallyConfirmedIds

    fun canMarkReady(order: Order, locallyConfirmedIds: Set<String>): Boolean =
        order.status in ELIGIBLE_STATUSES && !isReadyConfirmed(order, locallyConfirmedIds)

    fun isOverdueForReady(
        order: Order,
        locallyConfirmedIds: Set<String>,
        nowMs: Long,
        fallbackPrepMinutes: Int = 15
    ): Boolean {
        if (!canMarkReady(order, locallyConfirmedIds)) return false
        // An order flagged hazirBekleniyor counts as overdue without any time check.
        if (order.hazirBekleniyor) return true
        val readyMs = parseIsoMs(order.readyAt)
        if (readyMs != null) return nowMs >= readyMs
        // Without a ready time, fall back to order/creation time plus the default prep duration.
        val baseMs = parseIsoMs(order.orderedAt) ?: parseIsoMs(order.createdAt) ?: return false
        // With the default 15 minutes, this means 900,000 ms past the base time.
        return nowMs - baseMs >= fallbackPrepMinutes * 60_000L
    }

    fun readyRatePercent(orders: List<Order>, locallyConfirmedIds: Set<String>): Int? {
        val tracked = orders.filter { it.status != "CANCELLED" && it.status != "REJECTED" }
        if (tracked.isEmpty()) return null
        val ready = tracked.count { isReadyConfirmed(it, locallyConfirmedIds) }
        // For example, 3 ready out of 4 tracked gives 75, and toInt truncates 2 of 3 to 66.
        return (ready * 100.0 / tracked.size).toInt().coerceIn(0, 100)
    }
}
