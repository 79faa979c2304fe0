/*
 * Builds the restaurant panel as a three-tab scaffold over one shared RestaurantRepository, with a
 * top action that opens the sound and account dialog. Tab selection lives here, so child screens
 * switch tabs through callbacks, and a counter links placing an order to the orders list.
 */
package app.braranor.panel.restoran

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import app.braranor.panel.core.ApiClient
import app.braranor.panel.core.PanelIcons
import app.braranor.panel.core.PanelRole
import app.braranor.panel.core.PanelScaffold
import app.braranor.panel.core.PanelSound
import app.braranor.panel.core.PanelTab
import app.braranor.panel.core.SoundAndAccountDialog

@Composable
fun RestaurantApp(api: ApiClient, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Keyed on api, so the repository is rebuilt only when a different client is passed in.
    val repository = remember(api) { RestaurantRepository(api) }
    // Indexes into tabs below: 0 is orders, 1 is new order and 2 is profile.
    var selectedTab by remember { mutableIntStateOf(0) }
    var ordersVersion by remember { mutableIntStateOf(0) }
    var showSoundDialog by remember { mutableStateOf(false) }
    // Read on first composition and again when the dialog is dismissed; nothing else here
    // refreshes it.
    var soundEnabled by remember { mutableStateOf(PanelSound.isEnabled(context)) }
    if (showSoundDialog) {
        SoundAndAccountDialog(
            PanelRole.RESTORAN,
            onDismiss = { soundEnabled = PanelSound.isEnabled(context); showSoundDialog = false },
            onLogout = onLogout
        )
    }
    val tabs = listOf(
        PanelTab("Siparişler", "Siparişler", PanelIcons.orders) { padding ->
            RestaurantOrdersScreen(repository, ordersVersion, padding) { selectedTab = 1 }
        },
        PanelTab("Hızlı sipariş", "Yeni", PanelIcons.newOrder) { padding ->
            NewOrderScreen(repository, padding) {
                // Bumping the counter changes the value given to RestaurantOrdersScreen, for
                // example from 0 to 1, before switching back to tab 0.
                ordersVersion++
                selectedTab = 0
            }
        },
        PanelTab("Profil ve ayarlar", "Profil", PanelIcons.profile) { padding ->
            ProfileScreen(repository, padding, onLogout)
        }
    )
    PanelScaffold(
        title = "ivmo Restoran",
        tabs = tabs,
        onLogout = onLogout,
        selectedTab = selectedTab,
        onSelectTab = { selectedTab = it },
        topActions = {
            IconButton(onClick = { showSoundDialog = true }) {
                Icon(
                    if (soundEnabled) PanelIcons.volumeOn else PanelIcons.volumeOff,
                    contentDescription = "Ses ve hesap ayarları",
                    tint = if (soundEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        })
}
