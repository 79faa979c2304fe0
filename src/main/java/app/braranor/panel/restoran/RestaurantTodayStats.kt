/*
 * Holds one day's order total, ready-marked count and optional ready-rate percentage.
 */
package app.braranor.panel.restoran

data class RestaurantTodayStats(
    val day: String,
    val totalOrders: Int,
    val readyMarkedOrders: Int,
    val readyRatePercent: Int?
)
