package app.braranor.panel.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * The panel's frame: the wordmark, [title] and the selected tab's title above, [topActions] at the
 * top end (a logout button unless given), the tabs below; only the selected tab is composed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PanelScaffold(
    title: String,
    tabs: List<PanelTab>,
    onLogout: () -> Unit,
    selectedTab: Int,
    onSelectTab: (Int) -> Unit,
    topActions: @Composable RowScope.() -> Unit = {
        IconButton(onClick = onLogout) { Icon(PanelIcons.logout, contentDescription = "Oturumu kapat") }
    },
) {
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        IvmoWordmark(height = 20.dp)
                        Column {
                            Text(title, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(tabs[selectedTab].title, style = MaterialTheme.typography.titleMedium, maxLines = 1)
                        }
                    }
                },
                actions = topActions,
            )
        },
        bottomBar = {
            NavigationBar {
                tabs.forEachIndexed { index, tab ->
                    NavigationBarItem(
                        selected = index == selectedTab,
                        onClick = { onSelectTab(index) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.shortTitle) },
                    )
                }
            }
        },
    ) { padding ->
        tabs[selectedTab].content(padding)
    }
}
