/*
 * Defines the app's Material 3 look: light and dark color schemes, a matching pair of status color
 * sets, Inter-based typography and rounded shapes. IvmoTheme reads the system dark setting once
 * per composition. From that one flag it picks the color scheme and the status set, installs them
 * through MaterialTheme and a composition local, and updates the system bar icons.
 * panelStatusColors and tabularText resolve against whatever theme encloses the caller, so they
 * should be read inside IvmoTheme.
 */
package app.braranor.panel.core

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import app.braranor.panel.R

/**
 * Each weight is tied to its own font file, so styles should ask this family only for Normal,
 * Medium, SemiBold or Bold, as PanelTypography does.
 */
val PanelInter = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_medium, FontWeight.Medium),
    Font(R.font.inter_semibold, FontWeight.SemiBold),
    Font(R.font.inter_bold, FontWeight.Bold),
)

/**
 * Only a Bold face exists here; the two styles using it, headlineSmall and titleLarge, both
 * request Bold.
 */
val PanelDisplay = FontFamily(Font(R.font.inter_display_bold, FontWeight.Bold))

val PanelMono = FontFamily(Font(R.font.plex_mono_bold, FontWeight.Bold))

/**
 * Color roles not listed here keep the defaults of lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFFC44A14),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFEDE3),
    onPrimaryContainer = Color(0xFFB8430F),
    secondary = Color(0xFF16150F),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFEDE3),
    onSecondaryContainer = Color(0xFFB8430F),
    background = Color(0xFFF3F1EC),
    onBackground = Color(0xFF16150F),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF16150F),
    surfaceVariant = Color(0xFFEBE8E0),
    onSurfaceVariant = Color(0xFF6B6A66),
    error = Color(0xFFC40012),
    onError = Color.White,
    errorContainer = Color(0xFFFDECEE),
    onErrorContainer = Color(0xFFA0000F),
    outline = Color(0xFFBDB9AF),
    outlineVariant = Color(0xFFD3D0C8),
)

/**
 * Customizes the same roles as LightColors, so switching themes replaces every customized color.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFFF6A2B),
    onPrimary = Color(0xFF1B1D21),
    primaryContainer = Color(0xFF3A1E10),
    onPrimaryContainer = Color(0xFFFF8A57),
    secondary = Color(0xFFF4F2EC),
    onSecondary = Color(0xFF1B1D21),
    secondaryContainer = Color(0xFF3A1E10),
    onSecondaryContainer = Color(0xFFFF8A57),
    background = Color(0xFF0E1012),
    onBackground = Color(0xFFF4F2EC),
    surface = Color(0xFF1A1D21),
    onSurface = Color(0xFFF4F2EC),
    surfaceVariant = Color(0xFF262A30),
    onSurfaceVariant = Color(0xFF9A9DA3),
    error = Color(0xFFFF453A),
    onError = Color(0xFF1B1D21),
    errorContainer = Color(0xFF3B1214),
    onErrorContainer = Color(0xFFFF9A94),
    outline = Color(0xFF474C56),
    outlineVariant = Color(0xFF33373E),
)

/**
 * Nine colors passed by position, so their order must match the PanelStatusColors constructor and
 * stay aligned with DarkStatusColors.
 */
private val LightStatusColors = PanelStatusColors(
    Color(0xFFE6F4EA),
    Color(0xFF1E7A35),
    Color(0xFFE5F0FC),
    Color(0xFF134B8A),
    Color(0xFFFFF0E3),
    Color(0xFFA33000),
    Color(0xFFFBF6E8),
    Color(0xFF1C1B18),
    Color(0xFF9C927A),
)

private val DarkStatusColors = PanelStatusColors(
    Color(0xFF0F2E19),
    Color(0xFF30D158),
    Color(0xFF132C47),
    Color(0xFF82C4FF),
    Color(0xFF3A2610),
    Color(0xFFFF9F0A),
    Color(0xFF2A2620),
    Color(0xFFF2EEDF),
    Color(0xFF6B6250),
)

/**
 * This is a static local that defaults to the light set, so reads outside IvmoTheme get light
 * colors. When the provided value changes, the whole subtree under the provider recomposes, not
 * only the readers.
 */
private val LocalStatusColors = staticCompositionLocalOf { LightStatusColors }

/**
 * Only ten slots are overridden; the display styles and headlineLarge and headlineMedium keep
 * their Material 3 defaults.
 */
private val PanelTypography = Typography(
    headlineSmall = TextStyle(
        fontFamily = PanelDisplay,
        fontWeight = FontWeight.Bold,
        fontSize = 26.sp,
        lineHeight = 32.sp,
        letterSpacing = (-0.5).sp,
    ),
    titleLarge = TextStyle(
        fontFamily = PanelDisplay,
        fontWeight = FontWeight.Bold,
        fontSize = 21.sp,
        lineHeight = 26.sp,
        letterSpacing = (-0.3).sp,
    ),
    titleMedium = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 22.sp,
        letterSpacing = (-0.2).sp,
    ),
    titleSmall = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        lineHeight = 20.sp,
        letterSpacing = (-0.1).sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 22.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    ),
    bodySmall = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 18.sp,
    ),
    labelLarge = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp,
        lineHeight = 18.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = PanelInter,
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        lineHeight = 14.sp,
    ),
)

/**
 * Returns the set provided by the nearest IvmoTheme, or the light set when no IvmoTheme encloses
 * the caller.
 */
val panelStatusColors: PanelStatusColors
    @Composable get() = LocalStatusColors.current

@Composable
fun IvmoTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    val view = LocalView.current
    // Skipped in layout preview, where there is no real window to change.
    if (!view.isInEditMode) {
        // Keep system bar icons readable against the current theme.
        SideEffect {
            // If the view's context is a wrapper rather than an Activity, the cast yields null and
            // bar appearance is left unchanged.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val insetsController = WindowCompat.getInsetsController(window, view)
            // A light appearance means dark icons, so with dark = false the icons are dark, and
            // with dark = true they are light.
            insetsController.isAppearanceLightStatusBars = !dark
            insetsController.isAppearanceLightNavigationBars = !dark
        }
    }
    val colors = if (dark) DarkColors else LightColors

    // extraLarge is not set and keeps its Material default.
    MaterialTheme(
        colorScheme = colors,
        shapes = Shapes(
            extraSmall = RoundedCornerShape(8.dp),
            small = RoundedCornerShape(12.dp),
            medium = RoundedCornerShape(16.dp),
            large = RoundedCornerShape(20.dp),
        ),
        typography = PanelTypography,
    ) {
        // Uses the same dark flag as the color scheme, so status colors always switch together
        // with it.
        CompositionLocalProvider(
            LocalStatusColors provides if (dark) DarkStatusColors else LightStatusColors,
        ) {
            content()
        }
    }
}

/**
 * The tnum feature gives every digit the same width, so changing numbers stay aligned. The rest is
 * titleSmall from the current theme, which is 15sp SemiBold Inter under IvmoTheme.
 */
val tabularText: TextStyle
    @Composable get() = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum")
