package app.braranor.panel.restoran

/**
 * Daha evvel kaydedilmiş sipariş adresi.
 * Tüm yapılandırılmış alanlar nullable.
 */
data class RecentAddress(
    val neighborhood: String?,
    val street: String?,
    val building: String?,
    val apt: String?,
    val door: String?,
    val floor: String?,
    val district: String?,
    val city: String?,
    /** Adresin gösterilen hali. */
    val display: String,
    /** Müşteri adı. */
    val customerName: String? = null,
    /** Müşteri telefonu. */
    val customerPhone: String? = null,
    /** Ödeme tipi. */
    val paymentType: String? = null,
)
