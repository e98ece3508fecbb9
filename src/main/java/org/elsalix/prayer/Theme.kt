/*
 * The day and night Material colour schemes that MainActivity picks from the theme preference.
 */
package org.elsalix.prayer

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are set here; every other role keeps the lightColorScheme defaults.
 */
val DayColors = lightColorScheme(
    primary = Color(0xFF00695C),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFB2DFDB),
    onPrimaryContainer = Color(0xFF00201C),
    secondary = Color(0xFF8D6E3F),
    background = Color(0xFFFBFDF9),
    surface = Color(0xFFFBFDF9),
)

/**
 * As above, any role not listed keeps the darkColorScheme defaults.
 */
val NightColors = darkColorScheme(
    primary = Color(0xFF80CBC4),
    onPrimary = Color(0xFF003731),
    primaryContainer = Color(0xFF005048),
    onPrimaryContainer = Color(0xFFB2DFDB),
    secondary = Color(0xFFE0C38C),
    background = Color(0xFF101413),
    surface = Color(0xFF101413),
)
