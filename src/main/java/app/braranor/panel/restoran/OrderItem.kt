/*
 * One order line with quantity, Long unit price and optional note.
 */
package app.braranor.panel.restoran

data class OrderItem(
    val name: String,
    val qty: Int,
    val unitPriceKurus: Long,
    val note: String?,
)
