/*
 * Builds a 24 dp square vector icon from path strings, with a 24-unit viewport so that one path
 * unit equals one dp.
 */
package app.braranor.panel.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

private fun icon(vararg paths: String): ImageVector = ImageVector.Builder(
    name = "PanelIcon",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply {
    // Each string becomes its own black-filled path, drawn in argument order.
    paths.forEach { data ->
        addPath(PathParser().parsePathString(data).toNodes(), fill = SolidColor(Color.Black))
    }
}.build()

/** Placeholder icons: one plain shape each, told apart by their outline. */
object PanelIcons {
    val orders = icon("M4 5h16v3H4z", "M4 10.5h16v3H4z", "M4 16h16v3H4z")
    val newOrder = icon("M11 4h2v16h-2z", "M4 11h16v2H4z")
    val profile = icon("M12 3a4 4 0 1 1 0 8a4 4 0 1 1 0-8z", "M4 21c0-4.4 3.6-7 8-7s8 2.6 8 7z")
    val volumeOn = icon("M3 9h4l5-4v14l-5-4H3z", "M15 8h2v8h-2z", "M19 5h2v14h-2z")
    val volumeOff = icon("M3 9h4l5-4v14l-5-4H3z", "M14 9.4l1.4-1.4l7 7l-1.4 1.4z", "M14 14.6l7-7l1.4 1.4l-7 7z")
    val location = icon("M12 2a7 7 0 0 1 7 7c0 5-7 13-7 13S5 14 5 9a7 7 0 0 1 7-7z")
    val call = icon("M6 3h4l1 5l-2.5 1.5a11 11 0 0 0 6 6L16 13l5 1v4a3 3 0 0 1-3 3A15 15 0 0 1 3 6a3 3 0 0 1 3-3z")
    val logout = icon("M4 3h9v4h-2V5H6v14h5v-2h2v4H4z", "M14 8l5 4l-5 4v-3H9v-2h5z")
}
