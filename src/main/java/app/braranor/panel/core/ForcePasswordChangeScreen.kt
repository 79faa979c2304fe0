package app.braranor.panel.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** Shown while the server asks for a new password; a successful change opens the panel. */
@Composable
fun ForcePasswordChangeScreen(appName: String, api: ApiClient) {
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AuthForm(appName, "Yeni şifre belirle", error.value) {
        Text("Devam etmeden önce geçici şifreni değiştirmelisin.")
        AuthField("Mevcut şifre", currentPassword, password = true)
        AuthField("Yeni şifre", newPassword, password = true)
        Button(
            onClick = {
                loading.value = true
                error.value = ""
                scope.launch {
                    val result = api.changePassword(currentPassword.value, newPassword.value)
                    if (!result.ok) error.value = result.message()
                    loading.value = false
                }
            },
            enabled = !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Şifreyi değiştir")
        }
        TextButton(onClick = { scope.launch { api.logout() } }) { Text("Oturumu kapat") }
    }
}
