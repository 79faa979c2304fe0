/*
 * Holds a customer's name and phone, either of which may be null.
 */
package app.braranor.panel.restoran

data class Customer(
    val name: String?,
    val phone: String?,
)
