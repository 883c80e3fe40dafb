/*
 * Draws the small close icon for a player's kick button, with the player's name in its content
 * description.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun KickButtonIcon(name: String) {
    Icon(
        Icons.Default.Close,
        contentDescription = "Kick $name",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7f)
    )
}
