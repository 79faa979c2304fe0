/*
 * STAND-IN for the panel's own HTTP server, which can't be had here. In memory, on a loopback
 * port; it does the real work the app calls for: users with passwords, two-factor by TOTP
 * (RFC 6238), sessions by token, the restaurant's orders, today's figures, the restaurant's
 * record and the latest app version. Errors are JSON {"message": …}. POST /stub/orders/{id}/status
 * {"status": …} is the stand-in's own: it moves an order as the courier side would.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=app.braranor.panel.stub.StubServerKt
 * Tests start it in-process: StubServer(0).start().
 */
package app.braranor.panel.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class StubServer(port: Int = 8085) {
    class User(val login: String, var password: String, val totpSecret: String? = null, var totpBound: Boolean = false, var mustChangePassword: Boolean = false)

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String get() = "http://127.0.0.1:${http.address.port}"
    var latestVersionCode = 1
    val users = listOf(
        User("restoran", "ivmo1234"),
        User("iki", "ivmo1234", totpSecret = "JBSWY3DPEHPK3PXP", totpBound = true),
        User("yeni", "ivmo1234", totpSecret = "KRUGKIDROVUWG2ZA"),
        User("degis", "gecici12", mustChangePassword = true),
    ).associateBy { it.login }
    val sessions = mutableMapOf<String, User>()
    private val challenges = mutableMapOf<String, User>()
    /** Orders as the API returns them, newest first. */
    val orders = mutableListOf<JSONObject>()
    private var nextId = 1

    init {
        val now = Instant.now()
        seed(now.minusSeconds(3600), "GTR-1003", "DELIVERED", 18_750, "Rasimpaşa", "Rıhtım Cad.", "Zeynep Demir", "05441234567", "YEMEK_KARTI")
            .put("readyMarked", true).put("readyAt", now.minusSeconds(2700).toString()).put("receiptMealCardBrand", "Multinet")
        seed(now.minusSeconds(1500), "WEB-1001", "PENDING", 34_500, "Caferağa", "Moda Cad.", "Ayşe Yılmaz", "05321234567", "NAKIT")
        seed(now.minusSeconds(300), "TEL-1002", "ASSIGNED", 21_000, "Osmanağa", "Söğütlüçeşme Cad.", "Mehmet Kaya", "05339876543", "ONLINE")
            .put("courierId", "k1").put("courierName", "Ali Kurye").put("courierPhone", "05551112233")
            .put("readyAt", now.plusSeconds(600).toString())
    }

    private fun seed(at: Instant, code: String, status: String, amount: Long, mahalle: String, sokak: String, name: String, phone: String, payment: String) =
        newOrder(
            JSONObject().put("orderCode", code).put("channel", "Telefon").put("amountKurus", amount).put("paymentType", payment)
                .put("address", JSONObject().put("mahalle", mahalle).put("sokak", sokak).put("no", "12").put("kapi", "3").put("ilce", "Kadıköy").put("il", "İstanbul"))
                .put("customer", JSONObject().put("name", name).put("phone", phone))
                .put("items", JSONArray().put(JSONObject().put("name", "Lahmacun").put("qty", 2).put("unitPriceKurus", 9_000).put("note", "Acılı"))),
            at,
        ).put("status", status)

    fun start(): StubServer = apply {
        http.createContext("/") { exchange -> synchronized(this) { respond(exchange, handle(exchange)) } }
        http.start()
    }

    fun stop() = http.stop(0)

    /** Moves an order as the courier side would; a courier is named once one is assigned. */
    @Synchronized
    fun setStatus(id: String, status: String): Boolean {
        val order = orders.firstOrNull { it.getString("id") == id } ?: return false
        order.put("status", status)
        if (status != "PENDING" && !order.has("courierName")) {
            order.put("courierId", "k1").put("courierName", "Ali Kurye").put("courierPhone", "05551112233")
        }
        return true
    }

    private fun handle(exchange: HttpExchange): Pair<Int, Any> {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else runCatching { JSONObject(text) }.getOrElse { return 400 to error("Geçersiz istek") }
        when ("$method $path") {
            "POST /auth/login" -> return login(body)
            "POST /auth/2fa/verify" -> return verify(body)
            "GET /app/latest-version" -> return 200 to JSONObject().put("versionCode", latestVersionCode)
                .put("versionName", "1.$latestVersionCode").put("downloadUrl", "$url/app/ivmo-restoran-$latestVersionCode.apk")
        }
        if (method == "POST" && path.startsWith("/stub/orders/") && path.endsWith("/status")) {
            val id = path.removePrefix("/stub/orders/").removeSuffix("/status")
            return if (setStatus(id, body.optString("status"))) 200 to JSONObject().put("ok", true) else 404 to error("Sipariş bulunamadı")
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = sessions[token] ?: return 401 to error("Oturum geçersiz, tekrar giriş yap")
        return when {
            method == "GET" && path == "/auth/me" -> 200 to userJson(user)
            method == "POST" && path == "/auth/logout" -> {
                sessions.remove(token)
                200 to JSONObject().put("ok", true)
            }
            method == "POST" && path == "/auth/change-password" -> changePassword(user, body)
            method == "GET" && path == "/restaurant-portal/me" -> 200 to JSONObject().put("id", "r1").put("name", "Lezzet Durağı")
                .put("address", "Caferağa, Moda Cad. 12, Kadıköy / İstanbul").put("zoneId", "kadikoy")
            method == "GET" && path == "/restaurant-portal/orders" -> 200 to JSONArray(
                orders.filter { query["status"].isNullOrEmpty() || it.getString("status") == query["status"] }
                    .take(query["limit"]?.toIntOrNull() ?: 50),
            )
            method == "POST" && path == "/restaurant-portal/orders" -> createOrder(body)
            method == "POST" && path.startsWith("/restaurant-portal/orders/") && path.endsWith("/ready") ->
                markReady(path.removePrefix("/restaurant-portal/orders/").removeSuffix("/ready"))
            method == "GET" && path == "/restaurant-portal/stats" -> 200 to stats()
            else -> 404 to error("Bulunamadı")
        }
    }

    private fun login(body: JSONObject): Pair<Int, Any> {
        val login = body.optString("login").trim()
        val password = body.optString("password")
        if (login.isEmpty() || password.isEmpty()) return 400 to error("Kullanıcı adı ve şifre zorunlu")
        val user = users[login]?.takeIf { it.password == password } ?: return 401 to error("Kullanıcı adı veya şifre hatalı")
        val secret = user.totpSecret ?: return 200 to newSession(user)
        val token = UUID.randomUUID().toString()
        challenges[token] = user
        val answer = JSONObject().put("twoFactorRequired", true).put("twoFactorToken", token).put("totpBound", user.totpBound)
        if (!user.totpBound) answer.put("secret", secret).put("otpauthUrl", "otpauth://totp/ivmo:${user.login}?secret=$secret&issuer=ivmo")
        return 200 to answer
    }

    /** A good code binds an authenticator that was not bound yet. */
    private fun verify(body: JSONObject): Pair<Int, Any> {
        val user = challenges[body.optString("twoFactorToken")] ?: return 401 to error("Doğrulama süresi doldu, tekrar giriş yap")
        val now = System.currentTimeMillis()
        if ((-1..1).none { totp(user.totpSecret!!, now + it * 30_000L) == body.optString("code") }) {
            return 401 to error("Doğrulama kodu hatalı")
        }
        challenges.values.removeAll { it === user }
        user.totpBound = true
        return 200 to newSession(user)
    }

    private fun newSession(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return JSONObject().put("token", token).put("user", userJson(user))
    }

    private fun userJson(user: User) = JSONObject().put("login", user.login).put("restaurantId", "r1")
        .put("mustChangePassword", user.mustChangePassword)

    private fun changePassword(user: User, body: JSONObject): Pair<Int, Any> {
        if (body.optString("currentPassword") != user.password) return 400 to error("Mevcut şifre hatalı")
        val next = body.optString("newPassword")
        if (next.length < 8) return 400 to error("Yeni şifre en az 8 karakter olmalı")
        user.password = next
        user.mustChangePassword = false
        return 200 to JSONObject().put("ok", true)
    }

    private fun createOrder(body: JSONObject): Pair<Int, Any> {
        val address = body.optJSONObject("address") ?: JSONObject()
        val customer = body.optJSONObject("customer") ?: JSONObject()
        val payment = body.optString("paymentType")
        val problem = when {
            body.optString("orderCode").isBlank() -> "Sipariş kodu zorunlu"
            listOf("mahalle", "sokak", "no", "kapi").any { address.optString(it).isBlank() } -> "Adreste mahalle, sokak, bina ve kapı zorunlu"
            customer.optString("name").isBlank() || customer.optString("phone").isBlank() -> "Müşteri adı ve telefonu zorunlu"
            body.optLong("amountKurus") <= 0 -> "Tutar sıfırdan büyük olmalı"
            payment !in setOf("ONLINE", "KAPIDA_KK", "NAKIT", "YEMEK_KARTI") -> "Ödeme tipi geçersiz"
            payment == "YEMEK_KARTI" && body.optString("mealCardBrand").isBlank() -> "Yemek kartı markasını seç"
            orders.any { it.getString("orderCode") == body.getString("orderCode").trim() } -> return 409 to error("Bu sipariş kodu zaten kullanılmış")
            else -> null
        }
        if (problem != null) return 400 to error(problem)
        val order = newOrder(body, Instant.now())
        return 201 to JSONObject().put("orderId", order.getString("id"))
    }

    private fun newOrder(body: JSONObject, at: Instant): JSONObject {
        val order = JSONObject().put("id", "o${nextId++}").put("orderCode", body.getString("orderCode").trim())
            .put("createdAt", at.toString()).put("orderedAt", at.toString()).put("status", "PENDING")
            .put("channel", body.opt("channel")).put("amountKurus", body.getLong("amountKurus"))
            .put("receiptPaymentType", body.getString("paymentType")).put("receiptMealCardBrand", body.opt("mealCardBrand"))
            .put("address", body.getJSONObject("address")).put("customer", body.getJSONObject("customer"))
            .put("note", body.opt("note")).put("items", body.opt("items")).put("readyMarked", false)
        orders.add(0, order)
        return order
    }

    private fun markReady(id: String): Pair<Int, Any> {
        val order = orders.firstOrNull { it.getString("id") == id } ?: return 404 to error("Sipariş bulunamadı")
        if (order.getString("status") !in setOf("PENDING", "ASSIGNED") || order.getBoolean("readyMarked")) {
            return 409 to error("Bu sipariş artık hazır işaretlenemez")
        }
        order.put("readyMarked", true).put("readyAt", Instant.now().toString())
        return 200 to JSONObject().put("ok", true)
    }

    private fun stats(): JSONObject {
        val zone = ZoneId.of("Europe/Istanbul")
        val today = LocalDate.now(zone)
        val todays = orders.filter { Instant.parse(it.getString("createdAt")).atZone(zone).toLocalDate() == today }
        val tracked = todays.filter { it.getString("status") !in setOf("CANCELLED", "REJECTED") }
        val ready = todays.count { it.getBoolean("readyMarked") }
        return JSONObject().put("day", today.toString()).put("totalOrders", todays.size).put("readyMarkedOrders", ready)
            .put("readyRatePercent", if (tracked.isEmpty()) JSONObject.NULL else tracked.count { it.getBoolean("readyMarked") } * 100 / tracked.size)
    }

    private fun error(message: String) = JSONObject().put("message", message)

    private fun respond(exchange: HttpExchange, answer: Pair<Int, Any>) {
        val bytes = answer.second.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.first, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** RFC 6238 with RFC 4226's truncation: HMAC-SHA1 over 30-second steps, six digits. */
fun totp(base32Secret: String, timeMs: Long = System.currentTimeMillis()): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(base32Decode(base32Secret), "HmacSHA1"))
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMs / 30_000).array())
    val offset = hash.last().toInt() and 0xf
    val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
    return "%06d".format(binary % 1_000_000)
}

private fun base32Decode(text: String): ByteArray {
    val out = ByteArrayOutputStream()
    var buffer = 0
    var bits = 0
    for (c in text.uppercase().trimEnd('=')) {
        buffer = (buffer shl 5) or "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)
        bits += 5
        if (bits >= 8) {
            out.write(buffer shr (bits - 8) and 0xff)
            bits -= 8
        }
    }
    return out.toByteArray()
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8085).start()
    println("Stand-in server on ${server.url} (users: restoran, iki, yeni / ivmo1234; degis / gecici12)")
}
