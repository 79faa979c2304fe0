/*
 * Holds a restaurant's id and name, with optional address and zone id.
 */
package app.braranor.panel.restoran

data class RestaurantProfile(
    val id: String,
    val name: String,
    val address: String?,
    val zoneId: String?
)
