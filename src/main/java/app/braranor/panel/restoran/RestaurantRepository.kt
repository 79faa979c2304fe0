/*
 * Wraps the restaurant-portal endpoints of `ApiClient`, turning JSON responses into `Order`,
 * `RestaurantTodayStats`, `RecentAddress` and `RestaurantProfile` values and turning a new-order
 * form into a request body. `orders` and `recentAddresses` share `parseOrder`, so both read order
 * JSON the same way. `createOrder` can chain a second POST to the same ready endpoint that
 * `markReady` uses. The class keeps no state of its own beyond the injected client.
 */
package app.braranor.panel.restoran

import app.braranor.panel.core.ApiClient
import app.braranor.panel.core.ApiResult
import app.braranor.panel.core.map
import app.braranor.panel.core.optionalText
import app.braranor.panel.core.putOptional
import app.braranor.panel.core.requireSuccess
import org.json.JSONArray
import org.json.JSONObject

/** Restoran portali: siparişler, hazır işareti, profil. */
class RestaurantRepository(private val api: ApiClient) {

    /** Restoranın siparişleri; status verilirse filtreler. */
    suspend fun orders(statusFilter: String = ""): List<Order> {
        // Her iki durumda da en fazla 50 sipariş istenir.
        val path = when {
            // A non-empty filter goes into the query as given, so "READY" becomes
            // `?status=READY&limit=50`; an empty filter leaves out the status parameter entirely.
            statusFilter.isNotEmpty() -> "/restaurant-portal/orders?status=$statusFilter&limit=50"
            else -> "/restaurant-portal/orders?limit=50"
        }
        // Unlike `todayStats`, there is no null fallback here: a failed response goes to
        // `requireSuccess`, and each array element is parsed by `parseOrder`.
        return api.call("GET", path).requireSuccess().arr().map { o -> parseOrder(o) }
    }

    /**
     * Only "id" is mandatory, because `getString` throws when it is absent. Other fields fall back
     * to defaults: "" from `optString`, 0 from `optLong`/`optInt`, false for the booleans, or
     * whatever `optionalText` returns.
     */
    private fun parseOrder(o: JSONObject): Order {
        // A missing or non-object "address" or "customer" is replaced with an empty object, so the
        // nested lookups below still run and produce default values.
        val addr = o.optJSONObject("address") ?: JSONObject()
        val cust = o.optJSONObject("customer") ?: JSONObject()
        // `customer` becomes null when the name is blank, even if a phone is present. `items`
        // becomes null when the "items" array is absent.
        return Order(
            id = o.getString("id"),
            orderCode = o.optString("orderCode"),
            createdAt = o.optString("createdAt"),
            orderedAt = o.optionalText("orderedAt"),
            readyAt = o.optionalText("readyAt"),
            status = o.optString("status"),
            channel = o.optionalText("channel"),
            courierId = o.optionalText("courierId"),
            courierName = o.optionalText("courierName"),
            courierPhone = o.optionalText("courierPhone"),
            amountKurus = o.optLong("amountKurus"),
            receiptPaymentType = o.optionalText("receiptPaymentType"),
            receiptMealCardBrand = o.optionalText("receiptMealCardBrand"),
            address = Address(
                mahalle = addr.optionalText("mahalle"),
                sokak = addr.optionalText("sokak"),
                no = addr.optionalText("no"),
                apt = addr.optionalText("apt"),
                kapi = addr.optionalText("kapi"),
                kat = addr.optionalText("kat"),
                ilce = addr.optionalText("ilce"),
                il = addr.optionalText("il"),
                raw = addr.optionalText("raw")
            ),
            customer = if (cust.optString("name").isNotBlank())
                Customer(name = cust.optString("name"), phone = cust.optionalText("phone")) else null,
            note = o.optionalText("note"),
            items = o.optJSONArray("items")?.let { arr ->
                (0 until arr.length()).map { i ->
                    val item = arr.optJSONObject(i) ?: JSONObject()
                    // An array element that is not an object is read as an empty object, giving an
                    // item with an empty name, qty 0 and price 0.
                    OrderItem(
                        name = item.optString("name"),
                        qty = item.optInt("qty"),
                        unitPriceKurus = item.optLong("unitPriceKurus"),
                        note = item.optionalText("note")
                    )
                }
            },
            hazirBekleniyor = o.optBoolean("hazirBekleniyor", false),
            readyMarked = o.optBoolean("readyMarked", false)
        )
    }

    /** Bugünkü sipariş / hazır işareti istatistikleri. Başarısızlıkta null. */
    suspend fun todayStats(): RestaurantTodayStats? {
        // A thrown exception and a non-ok response both end as null, so callers cannot tell a
        // network error from a rejected request.
        val r = runCatching { api.call("GET", "/restaurant-portal/stats") }.getOrNull() ?: return null
        if (!r.ok) return null
        val o = r.obj()
        // `readyRatePercent` null gelebilir; optInt onu 0'a çevirirdi — bu durumda null kalır.
        return RestaurantTodayStats(
            day = o.optString("day"),
            totalOrders = o.optInt("totalOrders"),
            readyMarkedOrders = o.optInt("readyMarkedOrders"),
            readyRatePercent = if (o.has("readyRatePercent") && !o.isNull("readyRatePercent")) o.optInt("readyRatePercent") else null
        )
    }

    /** "Hazırlandı" butonu — siparişi hazır işaretler. */
    suspend fun markReady(orderId: String): ApiResult =
        api.call("POST", "/restaurant-portal/orders/$orderId/ready")

    /**
     * Form → gövde: yeni sipariş oluşturur; boş adlı kalemler atlanır, mealCardBrand yalnızca
     * YEMEK_KARTI ödemesinde gönderilir.
     */
    suspend fun createOrder(
        input: NewOrderInput,
        amountKurus: Long,
        markReadyImmediately: Boolean
    ): ApiResult {
        // `putOptional` receives the nullable form values. The channel is turned into null when
        // blank before it is passed in.
        val body = JSONObject()
            .put("orderCode", input.orderCode.trim())
            .putOptional("channel", input.channel.ifBlank { null })
            .put("address", JSONObject()
                .putOptional("mahalle", input.neighborhood)
                .putOptional("sokak", input.street)
                .putOptional("no", input.building)
                .putOptional("apt", input.apt)
                .putOptional("kapi", input.door)
                .putOptional("kat", input.floor)
                .putOptional("ilce", input.district)
                .putOptional("il", input.city))
            .putOptional("note", input.note)
            .put("amountKurus", amountKurus)
            .put("paymentType", input.paymentType)
            .putOptional("mealCardBrand", input.mealCardBrand.takeIf {
                // The brand is passed only for YEMEK_KARTI payments with a non-blank brand; in
                // every other case `putOptional` gets null.
                input.paymentType == "YEMEK_KARTI" && it.isNotBlank()
            })
            .put("customer", JSONObject()
                .putOptional("name", input.customerName)
                .putOptional("phone", input.customerPhone))

        // Items with blank names are dropped. If none remain, the body has no "items" key at all
        // rather than an empty array.
        val items = input.items.filter { it.name.isNotBlank() }
        if (items.isNotEmpty()) {
            val arr = JSONArray()
            items.forEach { item ->
                val o = JSONObject()
                o.put("name", item.name.trim())
                // A quantity of 0 or below is sent as 1, so qty -2 becomes 1.
                o.put("qty", item.qty.coerceAtLeast(1))
                // Prices of zero or below are left out of the item object instead of being sent.
                if (item.unitPriceKurus > 0) o.put("unitPriceKurus", item.unitPriceKurus)
                if (!item.note.isNullOrBlank()) o.putOptional("note", item.note)
                arr.put(o)
            }
            body.put("items", arr)
        }

        val result = api.call("POST", "/restaurant-portal/orders", body)
        // "Ekle → Hazırlandı": yaratılan siparişi hemen hazır işaretle
        if (markReadyImmediately && result.ok) {
            // The new order's id is read from "orderId" first and from "id" only when that is
            // blank.
            val orderId = result.obj().optString("orderId")
                .ifBlank { result.obj().optString("id") }
            if (orderId.isNotBlank()) {
                // When this second call runs, its result replaces the creation result, so the
                // caller sees the ready call's outcome even though the order already exists.
                return api.call("POST", "/restaurant-portal/orders/$orderId/ready")
            }
        }
        // Reached when creation failed, when immediate ready marking was not requested, or when
        // the response carried no usable id.
        return result
    }

    /** Şifre değiştir. */
    suspend fun changePassword(current: String, next: String): ApiResult =
        api.changePassword(current, next)

    /**
     * "Son Adresler" defteri: son siparişlerin yapılandırılmış teslimat adresleri
     * (müşteri + adres bazında tekrarsız), istemci tarafında türetilir.
     */
    suspend fun recentAddresses(limit: Int = 5): List<RecentAddress> {
        // Son 50 sipariş üzerinden türetilir.
        val orders = api.call("GET", "/restaurant-portal/orders?limit=50").requireSuccess().arr()
            .map { parseOrder(it) }
        // `seen` holds the dedupe keys; `result` keeps the first entry for each key in the order
        // the orders arrived.
        val seen = HashSet<String>()
        val result = mutableListOf<RecentAddress>()
        for (o in orders) {
            val a = o.address
            // Orders with neither a neighborhood nor a street are skipped, so an order with only a
            // city or a raw address never appears.
            if (a.mahalle.isNullOrBlank() && a.sokak.isNullOrBlank()) continue
            val entry = RecentAddress(
                neighborhood = a.mahalle, street = a.sokak, building = a.no, apt = a.apt,
                door = a.kapi, floor = a.kat, district = a.ilce, city = a.il,
                display = a.display,
                customerName = o.customer?.name,
                customerPhone = o.customer?.phone,
                paymentType = o.receiptPaymentType
            )
            // Two orders for the same customer name and the same `display` text share one key. An
            // order without a customer uses an empty name, so such orders dedupe by address alone.
            val key = "${entry.customerName.orEmpty()}|${entry.display}"
            if (seen.add(key)) result.add(entry)
        }
        // The limit is applied after deduplication, so the result has up to `limit` distinct
        // entries drawn from at most 50 orders.
        return result.take(limit)
    }

    /** Restoran kendi kaydını çeker (id/ad/adres/zone). */
    suspend fun profile(): RestaurantProfile {
        // `getString("id")` throws when the id is missing; the name defaults to "".
        val o = api.call("GET", "/restaurant-portal/me").requireSuccess().obj()
        return RestaurantProfile(
            id = o.getString("id"),
            name = o.optString("name"),
            address = o.optionalText("address"),
            zoneId = o.optionalText("zoneId")
        )
    }
}
