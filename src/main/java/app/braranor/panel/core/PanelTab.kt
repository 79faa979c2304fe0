/*
 * Describes one panel tab: full and short labels, an icon, and composable content drawn inside the
 * given padding.
 */
package app.braranor.panel.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

class PanelTab(
    val title: String,
    val shortTitle: String,
    val icon: ImageVector,
    val content: @Composable (PaddingValues) -> Unit,
)
