/*
 * Immutable record of one order; timestamps stay strings, amountKurus is an integer Long, and
 * nullable fields mark optional details.
 */
package app.braranor.panel.restoran

/**
 * hazirBekleniyor and readyMarked default to false, so callers may omit them.
 */
data class Order(
    val id: String,
    val orderCode: String,
    val createdAt: String,
    val orderedAt: String?,
    val readyAt: String?,
    val status: String,
    val channel: String?,
    val courierId: String?,
    val courierName: String?,
    val courierPhone: String?,
    val amountKurus: Long,
    val receiptPaymentType: String?,
    val receiptMealCardBrand: String?,
    val address: Address,
    val customer: Customer?,
    val note: String?,
    val items: List<OrderItem>?,
    val hazirBekleniyor: Boolean = false,
    val readyMarked: Boolean = false,
)
