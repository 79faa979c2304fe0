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
