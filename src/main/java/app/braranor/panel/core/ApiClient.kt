package app.braranor.panel.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * JSON over HTTP to the panel's server, with the session's token on every call. No response gives
 * a null status: "__TIMEOUT__" in the body after a timeout, the error text otherwise.
 */
class ApiClient(private val store: SessionStore) {
    private val sessionState = MutableStateFlow(store.load())
    val session: StateFlow<Session?> = sessionState.asStateFlow()

    suspend fun call(method: String, path: String, body: JSONObject? = null): ApiResult = withContext(Dispatchers.IO) {
        try {
            val connection = URL(store.serverUrl() + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = 10_000
                connection.readTimeout = 20_000
                connection.setRequestProperty("Accept", "application/json")
                sessionState.value?.let { connection.setRequestProperty("Authorization", "Bearer ${it.token}") }
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = connection.responseCode
                val stream = if (status >= 400) connection.errorStream else connection.inputStream
                ApiResult(status, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
            } finally {
                connection.disconnect()
            }
        } catch (e: SocketTimeoutException) {
            ApiResult(null, "__TIMEOUT__")
        } catch (e: IOException) {
            ApiResult(null, e.message.orEmpty())
        }
    }

    /** Stores the session unless the answer asks for a second factor first. */
    suspend fun login(login: String, password: String): ApiResult {
        val result = call("POST", "/auth/login", JSONObject().put("login", login).put("password", password))
        if (result.ok && parseTwoFactor(result) == null) store(result)
        return result
    }

    fun parseTwoFactor(result: ApiResult): TwoFactorChallenge? {
        val o = result.obj()
        if (!o.optBoolean("twoFactorRequired")) return null
        return TwoFactorChallenge(
            totpBound = o.optBoolean("totpBound"),
            twoFactorToken = o.text("twoFactorToken"),
            secret = o.optionalText("secret"),
            otpauthUrl = o.optionalText("otpauthUrl"),
        )
    }

    suspend fun verifyTwoFactor(twoFactorToken: String, code: String): ApiResult {
        val result = call(
            "POST",
            "/auth/2fa/verify",
            JSONObject().put("twoFactorToken", twoFactorToken).put("code", code.trim()),
        )
        if (result.ok) store(result)
        return result
    }

    suspend fun validateSession(): ApiResult = call("GET", "/auth/me")

    /** The session ends here even when the server cannot be told. */
    suspend fun logout() {
        call("POST", "/auth/logout")
        setSession(null)
    }

    suspend fun changePassword(current: String, next: String): ApiResult {
        val result = call(
            "POST",
            "/auth/change-password",
            JSONObject().put("currentPassword", current).put("newPassword", next),
        )
        if (result.ok) session.value?.let { setSession(it.copy(mustChangePassword = false)) }
        return result
    }

    private fun store(result: ApiResult) {
        val o = result.obj()
        setSession(Session(o.text("token"), o.objectOrEmpty("user").optBoolean("mustChangePassword")))
    }

    private fun setSession(session: Session?) {
        store.save(session)
        sessionState.value = session
    }
}
