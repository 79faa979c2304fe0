/*
 * Combines optional address fields and a raw line into one comma-separated display string.
 */
package app.braranor.panel.restoran

data class Address(
    val mahalle: String?,
    val sokak: String?,
    val no: String?,
    val apt: String?,
    val kapi: String?,
    val kat: String?,
    val ilce: String?,
    val il: String?,
    val raw: String?,
) {
    val display: String
        get() {
            // Labels are added only to non-blank door, floor and district values, so kapi "3" with
            // kat "" yields "Kapı 3" and no floor part.
            val parts = listOfNotNull(
                mahalle,
                sokak,
                no,
                apt,
                kapi?.ifBlank { null }?.let { "Kapı $it" },
                kat?.ifBlank { null }?.let { "Kat $it" },
                ilce?.ifBlank { null }?.let { "$it /" },
                il,
                raw,
            )
                .filter { it.isNotBlank() }
                .distinct()
            // Blank and duplicate parts are dropped, and if nothing is left a fixed placeholder is
            // returned.
            return parts.joinToString(", ").ifBlank { "Adres belirtilmemiş" }
        }
}
