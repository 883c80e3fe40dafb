/*
 * Named colour constants used by the dark colour scheme and also imported directly by several
 * screens.
 */
package com.garladex.ui.theme

import androidx.compose.ui.graphics.Color

val Gold          = Color(0xFFE0B84C)
val GoldContainer = Color(0xFF3A3020)
val OnDarkMuted   = Color(0xFF9A9AA6)
val SurfaceCard   = Color(0xFF1E1E26)
val SurfaceRaised = Color(0xFF2A2A34)
val Background    = Color(0xFF121218)
val OnDark        = Color(0xFFECECF1)
val Danger        = Color(0xFFE5534B)
