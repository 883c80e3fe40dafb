package com.garladex.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

private val GarlaDexColors = darkColorScheme(
    primary = Gold,
    onPrimary = Background,
    primaryContainer = GoldContainer,
    onPrimaryContainer = Gold,
    secondaryContainer = GoldContainer,
    onSecondaryContainer = Gold,
    background = Background,
    onBackground = OnDark,
    surface = SurfaceCard,
    onSurface = OnDark,
    surfaceVariant = SurfaceRaised,
    onSurfaceVariant = OnDarkMuted,
    error = Danger,
)

@Composable
fun GarlaDexTheme(content: @Composable () -> Unit) {
    // Text on cards whose colour has no pair in the scheme falls back to this, so it stays light.
    MaterialTheme(colorScheme = GarlaDexColors) {
        CompositionLocalProvider(LocalContentColor provides OnDark, content = content)
    }
}
