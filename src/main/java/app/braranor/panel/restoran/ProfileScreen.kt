package app.braranor.panel.restoran

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.braranor.panel.core.AuthField
import app.braranor.panel.core.PanelCard
import app.braranor.panel.core.PanelRole
import app.braranor.panel.core.SecondaryButton
import app.braranor.panel.core.SoundSettingsCard
import app.braranor.panel.core.userMessage
import kotlinx.coroutines.launch

/** The restaurant's record, the sound settings, a password change and logging out. */
@Composable
fun ProfileScreen(repository: RestaurantRepository, padding: PaddingValues, onLogout: () -> Unit) {
    var profile by remember { mutableStateOf<RestaurantProfile?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val changing = remember { mutableStateOf(false) }
    val success = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        runCatching { repository.profile() }
            .onSuccess { profile = it }
            .onFailure { loadError = it.userMessage("Profil yüklenemedi.") }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 6.dp),
    ) {
        PanelCard {
            Text("Restoran", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(profile?.name ?: loadError ?: "Yükleniyor…", style = MaterialTheme.typography.titleMedium)
            profile?.address?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            profile?.zoneId?.let { Text("Bölge: $it", style = MaterialTheme.typography.bodySmall) }
        }
        SoundSettingsCard(PanelRole.RESTORAN)
        PanelCard {
            Text("Şifre değiştir", style = MaterialTheme.typography.titleSmall)
            AuthField("Mevcut şifre", currentPassword, password = true)
            AuthField("Yeni şifre", newPassword, password = true)
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            if (success.value) Text("Şifre değişti; yeni şifrenle giriş yap.", style = MaterialTheme.typography.bodySmall)
            Button(
                onClick = {
                    changing.value = true
                    error.value = ""
                    scope.launch {
                        changePasswordAndLogout(repository, onLogout, currentPassword, newPassword, changing, success, error)
                    }
                },
                enabled = !changing.value,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                Text("Şifreyi değiştir")
            }
        }
        SecondaryButton("Oturumu kapat", Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), onLogout)
    }
}
