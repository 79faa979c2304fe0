/*
 * Helpers for org.json parsing that fall back to empty values when keys are missing, plus a check
 * that turns a failed ApiResult into an ApiException.
 */
package app.braranor.panel.core

import org.json.JSONArray
import org.json.JSONObject

fun ApiResult.requireSuccess(): ApiResult {
    if (!ok) {
        throw ApiException(this)
    }
    return this
}

fun Throwable.userMessage(fallback: String): String {
    // Only an ApiException's message is shown. Any other throwable yields fallback, whatever its
    // own message.
    return if (this is ApiException) message ?: fallback else fallback
}

fun JSONObject.text(name: String): String = optString(name)

// Null when the key is missing, JSON null or blank.
fun JSONObject.optionalText(name: String): String? {
    if (has(name) && !isNull(name)) {
        val value = optString(name)
        if (value.isNotBlank()) {
            return value
        }
    }
    return null
}

fun JSONObject.array(name: String): JSONArray = optJSONArray(name) ?: JSONArray()

fun JSONObject.objectOrEmpty(name: String): JSONObject = optJSONObject(name) ?: JSONObject()

/**
 * Entries that are not objects, or whose transform returns null, are skipped.
 */
fun <T> JSONArray.map(transform: (JSONObject) -> T?): List<T> {
    return buildList {
        for (index in 0 until length()) {
            optJSONObject(index)?.let(transform)?.let(::add)
        }
    }
}

/**
 * Null or blank values are left out. Others are stored trimmed, so "  a " becomes "a".
 */
fun JSONObject.putOptional(name: String, value: String?): JSONObject {
    if (!value.isNullOrBlank()) {
        put(name, value.trim())
    }
    return this
}
