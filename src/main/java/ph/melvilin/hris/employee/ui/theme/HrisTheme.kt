/*
 * Defines the brand colours and a light and a dark Material 3 colour scheme built from them, and
 * wraps content in MaterialTheme with one scheme picked by darkTheme, which follows the system
 * setting unless the caller passes a value.
 */
package ph.melvilin.hris.employee.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Brand colours, the same as the splash (BrandSplashScreen). */
val BrandBlue = Color(0xFF0B2A6B)
val BrandBlueDeep = Color(0xFF081F4F)
val BrandAccent = Color(0xFF2563EB)
val BrandGold = Color(0xFFF5B417)
val MaroonDark = Color(0xFF5C1620)

/**
 * Brand blue is primary with white text on it, and the accent and gold fill the secondary and
 * tertiary roles; any role not set here keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = BrandBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE5FF),
    onPrimaryContainer = BrandBlueDeep,
    secondary = BrandAccent,
    onSecondary = Color.White,
    tertiary = BrandGold,
    onTertiary = Color.Black,
)

/**
 * Dark mode moves BrandBlue down to primaryContainer and puts a lighter tint in primary with deep
 * blue text on it, while tertiary stays gold in both schemes.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFFB3C5FF),
    onPrimary = BrandBlueDeep,
    primaryContainer = BrandBlue,
    onPrimaryContainer = Color(0xFFDCE5FF),
    secondary = Color(0xFF9DB8FF),
    onSecondary = BrandBlueDeep,
    tertiary = BrandGold,
    onTertiary = Color.Black,
)

/**
 * The app theme. MainActivity passes darkTheme from the stored theme mode (System → Light → Dark).
 */
@Composable
fun HrisTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
