/*
 * Draws the brand artwork: a wordmark logo with an optional role badge beside it, and a compact
 * mark centred in a rounded tile. The badge and tile take their colours from the MaterialTheme
 * scheme.
 */
package app.braranor.panel.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.braranor.panel.R

@Composable
fun IvmoWordmark(
    modifier: Modifier = Modifier,
    roleLabel: String? = null,
    height: Dp = 26.dp,
) {
    // Read from the system setting rather than from the MaterialTheme colours, so the logo variant
    // can differ from the scheme used for the badge.
    val darkTheme = isSystemInDarkTheme()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(
                if (darkTheme) R.drawable.ivmo_logo_on_dark else R.drawable.ivmo_logo,
            ),
            contentDescription = "ivmo",
            modifier = Modifier.height(height),
        )
        // A null, empty or whitespace-only label hides the badge entirely. The 999 dp corner
        // radius is larger than half the badge height, so both ends are fully rounded.
        if (!roleLabel.isNullOrBlank()) {
            Text(
                text = roleLabel,
                modifier = Modifier
                    .background(
                        color = MaterialTheme.colorScheme.primaryContainer,
                        shape = RoundedCornerShape(999.dp),
                    )
                    .padding(horizontal = 9.dp, vertical = 3.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

@Composable
fun IvmoMark(
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
) {
    // Corner radius and logo size scale with size. At the 40 dp default the corners are 10.8 dp
    // and the image is 31.2 dp, which leaves a margin inside the tile.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * 0.27f))
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        // With no content description, accessibility services skip this image, unlike the
        // wordmark.
        Image(
            painter = painterResource(R.drawable.ivmo_mark),
            contentDescription = null,
            modifier = Modifier.size(size * 0.78f),
        )
    }
}
