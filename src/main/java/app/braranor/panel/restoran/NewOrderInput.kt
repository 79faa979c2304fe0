/*
 * Collects the text fields, line items and ready flag for a new order. Every field has a default,
 * so NewOrderInput() builds an empty one.
 */
package app.braranor.panel.restoran

/**
 * The amount is held as text, while item prices are whole Long values.
 */
data class NewOrderInput(
    val orderCode: String = "",
    val channel: String = "Telefon",
    val neighborhood: String = "",
    val street: String = "",
    val building: String = "",
    val apt: String = "",
    val door: String = "",
    val floor: String = "",
    val district: String = "",
    val city: String = "",
    val note: String = "",
    val amount: String = "",
    val paymentType: String = "ONLINE",
    val mealCardBrand: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val items: List<NewOrderItemInput> = emptyList(),
    val markReadyImmediately: Boolean = false,
)
