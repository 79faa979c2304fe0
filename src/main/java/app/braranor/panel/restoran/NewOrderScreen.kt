/*
 * Renders a form for entering a restaurant order by hand and sends it to the repository. The
 * form's state lives in one NewOrderInput, and every edit goes through the local update helper,
 * which also clears any shown error. When the screen opens it loads recent addresses once, and
 * tapping one fills the address and customer fields. On submit, validate checks the required
 * fields, the phone number and the amount, and returns the amount in kuruş. createOrder then runs
 * in a coroutine, and onCreated is called only if the server accepts the order.
 */
package app.braranor.panel.restoran

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.braranor.panel.core.FilterRow
import app.braranor.panel.core.PanelCard
import app.braranor.panel.core.PanelIcons
import app.braranor.panel.core.requireSuccess
import app.braranor.panel.core.userMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Each pair holds the value stored in input.channel first and the chip label second; here both are
 * the same text.
 */
private val channels = listOf(
    "Telefon" to "Telefon",
    "Paket" to "Paket",
    "Getir" to "Getir",
    "Yemeksepeti" to "Yemeksepeti",
    "Trendyol" to "Trendyol",
    "Migros" to "Migros",
)

/**
 * The first element is the payment code kept in input.paymentType, and the quick-fill step checks
 * incoming codes against it. The second element is the short chip label.
 */
private val paymentTypes = listOf(
    "ONLINE" to "Online",
    "KAPIDA_KK" to "Kart",
    "NAKIT" to "Nakit",
    "YEMEK_KARTI" to "Yemek",
)

/**
 * The blank first entry is a placeholder. It is filtered out before the brands are shown, so the
 * chips offer only the named brands.
 */
private val mealCardBrands = listOf(
    "" to "Seçiniz",
    "Sodexo" to "Sodexo",
    "Multinet" to "Multinet",
    "Ticket" to "Ticket",
    "Setcard" to "Setcard",
    "Metropol" to "Metropol",
)

/**
 * These strings are written into input.amount as they are, so a chip shows as selected only when
 * the field text matches exactly; "250.00" will not select the "250" chip.
 */
private val quickAmounts = listOf("150", "250", "350", "500")

/**
 * The composable owns all form state through remember, so the state lives only as long as this
 * screen stays in composition. padding is the outer scaffold inset, and onCreated is the single
 * signal that an order was accepted.
 */
@Composable
fun NewOrderScreen(
    repository: RestaurantRepository,
    padding: PaddingValues,
    onCreated: () -> Unit,
) {
    // remember builds the default code once per composition from the wall-clock hour, minute and
    // second, so recompositions keep it; at 14:05:09 it becomes MAN-140509. The user can change it
    // under the extra fields.
    val initialCode = remember {
        "MAN-" + SimpleDateFormat("HHmmss", Locale.forLanguageTag("tr-TR")).format(Date())
    }
    // markReadyImmediately starts true, so the checkbox is ticked by default.
    var input by remember { mutableStateOf(NewOrderInput(orderCode = initialCode, markReadyImmediately = true)) }
    var error by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var showExtra by remember { mutableStateOf(false) }
    var recent by remember { mutableStateOf<List<RecentAddress>>(emptyList()) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The Unit key makes this run once when the screen enters composition. It asks for six
    // addresses, of which the card shows at most four.
    LaunchedEffect(Unit) {
        try {
            recent = repository.recentAddresses(6)
        } catch (e: Exception) {
            // Recent addresses are optional; the form works without them.
        }
    }

    // Clearing error on every edit makes a validation or server message go away as soon as the
    // user changes anything.
    fun update(transform: (NewOrderInput) -> NewOrderInput) {
        input = transform(input)
        error = null
    }

    // Returns the amount in kuruş, or null after setting error to the first problem found.
    // Required fields are checked in list order, so only the first blank one is reported.
    fun validate(): Long? {
        val missing = listOf(
            input.orderCode to "Sipariş kodu zorunlu",
            input.neighborhood to "Mahalle zorunlu",
            input.street to "Sokak zorunlu",
            input.building to "Bina no zorunlu",
            input.door to "Kapı no zorunlu",
            input.customerName to "Müşteri adı zorunlu",
            input.customerPhone to "Müşteri telefonu zorunlu",
        ).firstOrNull { it.first.isBlank() }
        if (missing != null) {
            error = missing.second
            return null
        }
        // Only digits count, so spaces, dashes and "+" are ignored. A leading 0 needs 11 digits
        // and a leading 90 needs 12, while other numbers need 10 to 13. For example, "0532 123 45
        // 67" gives 11 digits and passes, "5321234567" passes with 10, and "+90 0532 123 45 67"
        // gives 13 digits starting with 90 and is rejected.
        val digits = input.customerPhone.filter { it.isDigit() }
        val phoneOk = digits.length in 10..13 &&
            (!digits.startsWith("0") || digits.length == 11) &&
            (!digits.startsWith("90") || digits.length == 12)
        if (!phoneOk) {
            error = "Geçerli müşteri telefonu gir"
            return null
        }
        // A comma decimal separator is turned into a dot before parsing, so "250,5" is read as
        // 250.5.
        val decimal = input.amount.trim().replace(',', '.').toBigDecimalOrNull()
        // Amount in kuruş; fractional kuruş is rejected.
        val total = try {
            decimal?.movePointRight(2)?.longValueExact()
        } catch (e: ArithmeticException) {
            null
        }
        // Accepted totals run from 1 to 100,000,000 kuruş, which is 0.01 to 1,000,000 TL. For
        // example, "250,5" becomes 25050. "1.005" is rejected because longValueExact throws on
        // 100.5, and "0" or any negative amount fails the range check.
        if (decimal != null && total != null && total in 1L..100_000_000L &&
            decimal.movePointRight(2).stripTrailingZeros().scale() <= 0
        ) {
            return total
        }
        error = "Tutarı TL olarak gir (ör. 250)"
        return null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(MaterialTheme.colorScheme.background)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(top = 6.dp, bottom = 24.dp),
    ) {
            // The quick-pick card is left out entirely while the list is empty, which includes the
            // case where loading failed.
            if (recent.isNotEmpty()) {
                PanelCard {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            "1 · Hızlı müşteri & adres",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        // The label joins a non-blank customer name with at most the first 48
                        // characters of the display text. A blank or null name is dropped, so no
                        // separator is left hanging.
                        recent.take(4).forEach { address ->
                            val label = listOfNotNull(
                                address.customerName?.takeIf(String::isNotBlank),
                                address.display.take(48),
                            ).joinToString(" · ")
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
                                    .clickable {
                                        // Address parts that are null become empty strings and
                                        // overwrite whatever was typed before. A null name or
                                        // phone keeps the current value. A payment code is taken
                                        // only if it matches one of paymentTypes; otherwise the
                                        // current choice stays.
                                        update {
                                            it.copy(
                                                neighborhood = address.neighborhood.orEmpty(),
                                                street = address.street.orEmpty(),
                                                building = address.building.orEmpty(),
                                                apt = address.apt.orEmpty(),
                                                door = address.door.orEmpty(),
                                                floor = address.floor.orEmpty(),
                                                district = address.district.orEmpty(),
                                                city = address.city.orEmpty(),
                                                customerName = address.customerName ?: it.customerName,
                                                customerPhone = address.customerPhone ?: it.customerPhone,
                                                paymentType = address.paymentType
                                                    ?.takeIf { type -> paymentTypes.any { it.first == type } }
                                                    ?: it.paymentType,
                                            )
                                        }
                                    }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(PanelIcons.location, null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                                Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }

            PanelCard {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Tutar ve ödeme", style = MaterialTheme.typography.titleSmall)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Tapping a chip replaces the typed amount with that preset text.
                        items(quickAmounts) { amount ->
                            FilterChip(
                                selected = input.amount == amount,
                                onClick = { update { it.copy(amount = amount) } },
                                label = { Text("$amount ₺", fontWeight = FontWeight.Bold) },
                                shape = RoundedCornerShape(999.dp),
                            )
                        }
                    }
                    // The Decimal keyboard only suggests a layout; letters can still arrive, and
                    // validate rejects them.
                    FormField("Tutar (TL) *", input.amount, maxLength = 12, keyboardType = KeyboardType.Decimal) {
                        update { old -> old.copy(amount = it) }
                    }
                    FilterRow(paymentTypes, input.paymentType, 0.dp) { update { old -> old.copy(paymentType = it) } }
                    // The brand row appears only for the meal-card payment type. Picking a
                    // different payment type hides the row but leaves input.mealCardBrand as it
                    // was.
                    if (input.paymentType == "YEMEK_KARTI") {
                        FilterRow(mealCardBrands.filter { it.first.isNotBlank() }, input.mealCardBrand, 0.dp) {
                            update { old -> old.copy(mealCardBrand = it) }
                        }
                    }
                }
            }

            PanelCard {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Adres ve müşteri",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        FormField("Mahalle *", input.neighborhood, maxLength = 120, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(neighborhood = it) }
                        }
                        FormField("Sokak *", input.street, maxLength = 160, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(street = it) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        FormField("Bina *", input.building, maxLength = 20, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(building = it) }
                        }
                        FormField("Kapı *", input.door, maxLength = 20, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(door = it) }
                        }
                        FormField("Kat", input.floor, maxLength = 20, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(floor = it) }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        FormField("Müşteri adı *", input.customerName, maxLength = 120, modifier = Modifier.weight(1f)) {
                            update { old -> old.copy(customerName = it) }
                        }
                        // This field is written inline instead of through FormField so that it can
                        // have a trailing dial icon. It applies the same drop-if-too-long rule,
                        // with a limit of 30 characters.
                        OutlinedTextField(
                            value = input.customerPhone,
                            onValueChange = { if (it.length <= 30) update { old -> old.copy(customerPhone = it) } },
                            label = { Text("Telefon *") },
                            modifier = Modifier.weight(1f),
                            trailingIcon = {
                                val digits = input.customerPhone.filter(Char::isDigit)
                                if (digits.length >= 10) {
                                    // The icon appears once there are at least 10 digits.
                                    // ACTION_DIAL with the digits-only number opens the dialer
                                    // filled in, without placing the call.
                                    IconButton(onClick = {
                                        context.startActivity(
                                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$digits")),
                                        )
                                    }) {
                                        Icon(PanelIcons.call, "Ara")
                                    }
                                }
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                    }
                }
            }

            TextButton(
                onClick = { showExtra = !showExtra },
                modifier = Modifier.padding(horizontal = 12.dp),
            ) {
                // While the extra fields are hidden, the button text shows the current order code,
                // so the generated code is visible without expanding the section.
                Text(if (showExtra) "Ek alanları gizle" else "Ek alanlar (kod: ${input.orderCode}, kanal, not)")
            }
            if (showExtra) {
                PanelCard {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        FormField("Sipariş kodu *", input.orderCode, maxLength = 40) {
                            update { old -> old.copy(orderCode = it) }
                        }
                        FilterRow(channels, input.channel, 0.dp) { update { old -> old.copy(channel = it) } }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            FormField("Apt / Site", input.apt, maxLength = 40, modifier = Modifier.weight(1f)) {
                                update { old -> old.copy(apt = it) }
                            }
                            FormField("İlçe", input.district, maxLength = 60, modifier = Modifier.weight(1f)) {
                                update { old -> old.copy(district = it) }
                            }
                        }
                        FormField("Teslimat notu", input.note, maxLength = 200) {
                            update { old -> old.copy(note = it) }
                        }
                    }
                }
            }

            // Making the whole row clickable makes the text tappable too. It flips the value from
            // the current input, while the Checkbox sets the value it is given; both go through
            // update.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .clickable {
                        update { it.copy(markReadyImmediately = !it.markReadyImmediately) }
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = input.markReadyImmediately,
                    onCheckedChange = { update { old -> old.copy(markReadyImmediately = it) } },
                )
                Text("Sipariş hazır — kurye hemen yönlendirilsin", style = MaterialTheme.typography.bodySmall)
            }

            // A single error slot holds either a validation message or the server or fallback
            // message from friendlyError.
            error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // validate runs first; returning from the lambda when it gives null leaves submitting
            // false and no request is made. Setting submitting disables the button, which stops a
            // second tap from sending the order twice. The also block resets submitting whether
            // the request succeeded or failed.
            Button(
                onClick = {
                    val total = validate() ?: return@Button
                    submitting = true
                    error = null
                    scope.launch {
                        // onCreated runs only after the server accepts the order; a refusal or any
                        // throwable goes to friendlyError instead.
                        runCatching {
                            // requireSuccess turns a refusal into a failure, so onCreated is
                            // skipped and the message goes to friendlyError. The amount sent is
                            // the kuruş total from validate, not the raw text in input.amount.
                            repository.createOrder(input, total, input.markReadyImmediately).requireSuccess()
                            onCreated()
                        }.onFailure { throwable ->
                            error = friendlyError(throwable)
                        }.also { submitting = false }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .height(52.dp),
                enabled = !submitting,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) {
                // The spinner takes the label's place while the request runs; the button keeps its
                // fixed 52dp height, so it does not change size.
                if (submitting) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
                } else {
                    Text("Siparişi gönder", style = MaterialTheme.typography.labelLarge)
                }
            }
    }
}

/**
 * Wraps a single-line outlined field. Modifier defaults to full width, but fields placed side by
 * side in a Row pass a weight instead.
 */
@Composable
private fun FormField(
    label: String,
    value: String,
    maxLength: Int,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboardType: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit,
) {
    // An edit longer than maxLength is dropped completely rather than cut short, so a paste that
    // would go over the limit leaves the field unchanged.
    OutlinedTextField(
        value = value,
        onValueChange = { if (it.length <= maxLength) onChange(it) },
        label = { Text(label) },
        modifier = modifier,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
    )
}

/** The server's own words when it refused the order, else a plain fallback. */
private fun friendlyError(throwable: Throwable): String =
    throwable.userMessage("Sipariş gönderilemedi. Lütfen tekrar dene.")
