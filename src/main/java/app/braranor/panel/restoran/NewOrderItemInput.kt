/*
 * One order line with a name, quantity, integer unit price and optional note.
 */
package app.braranor.panel.restoran

data class NewOrderItemInput(
    val name: String,
    val qty: Int,
    val unitPriceKurus: Long,
    val note: String? = null,
)
