package com.garladex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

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
    MaterialTheme(colorScheme = GarlaDexColors, content = content)
}
