package app.braranor.panel.core

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(appName: String, api: ApiClient, onSuccess: () -> Unit) {
    val context = LocalContext.current
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val twoFactor = remember { mutableStateOf<TwoFactorChallenge?>(null) }
    val totpCode = remember { mutableStateOf("") }
    val secretCopied = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val challenge = twoFactor.value

    AuthForm(appName, if (challenge == null) "Panele giriş" else "İki adımlı doğrulama", error.value) {
        if (challenge == null) {
            AuthField("Kullanıcı adı", login)
            AuthField("Şifre", password, password = true)
        } else {
            if (!challenge.totpBound) {
                // First sign-in: the authenticator app is set up from this secret, then its code is entered.
                Text("Doğrulayıcı uygulamana bu anahtarı ekle, sonra gösterdiği kodu gir.")
                challenge.secret?.let { Text(it, style = tabularText.copy(fontFamily = PanelMono)) }
                challenge.otpauthUrl?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                SecondaryButton(
                    text = if (secretCopied.value) "Kopyalandı" else "Anahtarı kopyala",
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(
                        ClipData.newPlainText("ivmo", challenge.secret ?: challenge.otpauthUrl),
                    )
                    secretCopied.value = true
                }
            } else {
                Text("Doğrulayıcı uygulamandaki 6 haneli kodu gir.")
            }
            AuthField("Doğrulama kodu", totpCode)
        }
        Button(
            onClick = {
                loading.value = true
                error.value = ""
                scope.launch {
                    if (challenge == null) {
                        loginSubmit(api, onSuccess, login, password, twoFactor, totpCode, secretCopied, error, loading)
                    } else {
                        submitTwoFactor(api, challenge, onSuccess, totpCode, error, loading)
                    }
                }
            },
            enabled = !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (challenge == null) "Giriş yap" else "Doğrula")
        }
    }
}

/** The frame of the sign-in screens: mark, app name, heading, the fields, and the error text. */
@Composable
internal fun AuthForm(appName: String, heading: String, error: String, content: @Composable () -> Unit) {
    IvmoTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .systemBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            IvmoMark(size = 56.dp)
            Text(appName, style = MaterialTheme.typography.headlineSmall)
            Text(heading, style = MaterialTheme.typography.titleMedium)
            content()
            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
internal fun AuthField(label: String, state: MutableState<String>, password: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else KeyboardType.Text),
        modifier = Modifier.fillMaxWidth(),
    )
}
