/*
 * Holds one HTTP call's outcome as a nullable status and raw body, where a null status means no
 * response arrived. Callers check ok or offline and parse the body leniently. message turns a
 * failure into Turkish user-facing text, checking in order for network failures, server errors, a
 * non-technical server message and then a per-status fallback.
 */
package app.braranor.panel.core

import org.json.JSONArray
import org.json.JSONObject

data class ApiResult(val status: Int?, val body: String) {
    val ok: Boolean get() = status != null && status in 200..299
    val offline: Boolean get() = status == null

    /**
     * A malformed or mismatched body yields an empty object or array instead of throwing, so
     * callers can read fields with opt defaults.
     */
    fun obj(): JSONObject = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
    fun arr(): JSONArray = try { JSONArray(body) } catch (e: Exception) { JSONArray() }

    fun message(): String {
        if (offline) {
            // Offline results carry this sentinel body to tell a timeout apart from other
            // connection failures.
            return if (body == "__TIMEOUT__") {
                "Sunucu yanıt vermedi. İnternet bağlantını kontrol edip tekrar dene."
            } else {
                "Sunucuya ulaşılamadı. İnternet bağlantını kontrol et."
            }
        }

        if (status == 503) {
            return "Hizmet şu an geçici olarak kullanılamıyor. Lütfen birazdan tekrar dene."
        }

        // 503 is checked first because this broader rule would otherwise catch it, and any message
        // inside a 5xx body is ignored.
        if ((status ?: 0) >= 500) {
            return "Sunucuda geçici bir sorun oluştu. Lütfen birazdan tekrar dene."
        }

        cleanServerMessage(obj())?.let { return it }

        return fallbackMessageForStatus(status)
    }

    // Returns the server's "message" only when it looks user-facing, not technical.
    private fun cleanServerMessage(o: JSONObject): String? {
        // An array of messages is trimmed and joined by newlines, skipping blanks, so ["a", " ",
        // "b"] becomes a and b on two lines. Any other type gives an empty string.
        val raw = when (val message = o.opt("message")) {
            is String -> message.trim()
            is JSONArray -> buildList {
                for (i in 0 until message.length()) {
                    message.optString(i).trim().takeIf { it.isNotBlank() }?.let(::add)
                }
            }.joinToString("\n")
            else -> ""
        }

        if (raw.isBlank()) return null
        if (raw.startsWith("{") || raw.startsWith("[")) return null

        val lower = raw.lowercase()
        val technicalMarkers = listOf(
            "unauthorized",
            "forbidden",
            "not found",
            "bad request",
            "conflict",
            "unprocessable entity",
            "too many requests",
            "internal server error",
            "bad gateway",
            "service unavailable",
            "gateway timeout",
            "throttlerexception",
            "exception",
            "prisma",
            "sql",
            "stack",
            "error:",
            "econn",
            "etimedout",
            "cannot get ",
            "cannot post ",
            "cannot put ",
            "cannot patch ",
            "cannot delete "
        )

        // Matching is a case-insensitive substring check, so a body message of Cannot GET /orders
        // on a 404 returns null and the 404 fallback text is shown.
        if (technicalMarkers.any { lower == it || lower.contains(it) }) return null

        return raw
    }

    private fun fallbackMessageForStatus(code: Int?): String {
        return when (code) {
            400 -> "Gönderilen bilgiler geçersiz. Lütfen alanları kontrol edip tekrar dene."
            401 -> "Oturum süresi doldu veya giriş bilgileri hatalı. Lütfen tekrar giriş yap."
            403 -> "Bu işlem için yetkin bulunmuyor."
            404 -> "İstenen kayıt veya sayfa bulunamadı."
            409 -> "Bu işlem mevcut kayıtla çakışıyor. Sayfayı yenileyip tekrar dene."
            422 -> "Girilen bilgiler doğrulanamadı. Lütfen alanları kontrol et."
            429 -> "Çok fazla istek gönderildi. Lütfen biraz bekleyip tekrar dene."
            else -> "İşlem şu an tamamlanamadı. Lütfen tekrar dene."
        }
    }
}
