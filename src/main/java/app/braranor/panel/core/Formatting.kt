/*
 * Turns raw API values into Turkish display text: kuruş amounts into lira, ISO-8601 instants into
 * Istanbul clock time, and codes into Turkish labels. All functions are pure except relativeAge,
 * which reads the device clock. Most code mappers pass unknown codes through unchanged, and absent
 * or unparsable inputs become a dash.
 */
package app.braranor.panel.core

import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

private val tr = Locale.forLanguageTag("tr-TR")
private val timeFormat = DateTimeFormatter.ofPattern("HH:mm", tr)
private val dateTimeFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", tr)
private val zone = ZoneId.of("Europe/Istanbul")

/**
 * movePointLeft(2) converts kuruş to lira exactly, without floating point; with Turkish grouping,
 * 123456 becomes "1.234,56 ₺".
 */
fun money(kurus: Long): String =
    String.format(tr, "%,.2f ₺", BigDecimal(kurus).movePointLeft(2))

/**
 * Instant.parse needs a zone designator such as Z, so 07:15Z prints as "10:15"; null or unparsable
 * input gives a dash.
 */
fun shortTime(iso: String?): String =
    iso?.let { runCatching { timeFormat.format(Instant.parse(it).atZone(zone)) }.getOrNull() } ?: "—"

fun dateTime(iso: String?): String =
    iso?.let { runCatching { dateTimeFormat.format(Instant.parse(it).atZone(zone)) }.getOrNull() } ?: "—"

fun orderStatus(status: String) = when (status) {
    "PENDING" -> "Bekliyor"
    "ASSIGNED" -> "Atandı"
    "PICKED_UP" -> "Yolda"
    "DELIVERED" -> "Teslim edildi"
    "CANCELLED" -> "İptal"
    "REJECTED" -> "Reddedildi"
    else -> status
}

fun dutyStatus(status: String) = when (status) {
    "AVAILABLE" -> "Müsait"
    "BREAK" -> "Molada"
    "OFFLINE" -> "Çevrimdışı"
    else -> status
}

fun paymentStatus(status: String) = when (status) {
    "SUBMITTED" -> "Onay bekliyor"
    "APPROVED" -> "Onaylandı"
    "DISPUTED" -> "İtiraz edildi"
    else -> status
}

fun paymentTypeLabel(type: String?) = when (type) {
    "NAKIT" -> "Nakit"
    "YEMEK_KARTI" -> "Yemek kartı"
    "KAPIDA_KK" -> "Kapıda kart"
    "ONLINE" -> "Online"
    "BILINMIYOR" -> "Bilinmiyor"
    "", null -> "—"
    else -> type
}

fun assignmentModeLabel(mode: String?) = when (mode) {
    "AUTO" -> "Teklif"
    "POOL" -> "Havuz"
    "QUEUE" -> "Sıra + Kafa"
    "DISPATCH" -> "Otomatik (teklifsiz)"
    "", null -> "—"
    else -> mode
}

fun employmentLabel(emp: String?) = when (emp) {
    "FULL_TIME" -> "Tam gün"
    "PART_TIME" -> "Part-time"
    else -> "—"
}

/**
 * Upper-casing lets lowercase codes match, while unmatched codes come back in their original
 * casing.
 */
fun dayCodeLabel(code: String) = when (code.uppercase()) {
    "MON" -> "Pzt"
    "TUE" -> "Sal"
    "WED" -> "Çar"
    "THU" -> "Per"
    "FRI" -> "Cum"
    "SAT" -> "Cmt"
    "SUN" -> "Paz"
    else -> code
}

fun relativeAge(epochMs: Long?): String {
    if (epochMs == null || epochMs <= 0) return "Konum yok"
    // Coercing to zero makes slightly future timestamps read as just now instead of a negative
    // age.
    val sec = ((System.currentTimeMillis() - epochMs) / 1000).coerceAtLeast(0)
    return when {
        sec < 60 -> "Az önce"
        // Integer division floors, so 119 seconds reads as 1 minute and 7199 seconds as 1 hour.
        sec < 3600 -> "${sec / 60} dk önce"
        else -> "${sec / 3600} sa önce"
    }
}
