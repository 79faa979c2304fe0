package app.braranor.panel.core

import androidx.compose.ui.graphics.Color

/**
 * Semantic status colors for panel dashboards.
 */
data class PanelStatusColors(
    val success: Color,
    val onSuccess: Color,
    val info: Color,
    val onInfo: Color,
    val warning: Color,
    val onWarning: Color,
    val tagBg: Color,
    val tagText: Color,
    val tagBorder: Color,
)
