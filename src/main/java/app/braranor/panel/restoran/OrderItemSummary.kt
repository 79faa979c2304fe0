/*
 * Formats an order item as quantity, a × sign and name.
 */
package app.braranor.panel.restoran

internal object OrderItemSummary : (OrderItem) -> CharSequence {
    override fun invoke(item: OrderItem): CharSequence = "${item.qty}× ${item.name}"
}
