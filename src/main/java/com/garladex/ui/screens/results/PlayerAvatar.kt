/*
 * Draws a round badge for a player, coloured from the name, with a gold ring for the current
 * player and the name's first letter in white.
 */
package com.garladex.ui.screens.results

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garladex.data.model.Player
import com.garladex.ui.screens.lobby.avatarColors
import com.garladex.ui.theme.Gold

/** Circle with the player's initial, coloured from the name as in the lobby. */
@Composable
internal fun PlayerAvatar(
    player: Player,
    isCurrentPlayer: Boolean,
    modifier: Modifier = Modifier,
) {
    // Keyed on the name, so the colour is recomputed only when the name changes. avatarColors must
    // not be empty, or the modulo divides by zero.
    val avatarColor = remember(player.name) {
        // The mask clears the sign bit, because a negative hashCode would give a negative index.
        // With hash -7 and 5 colours, -7 % 5 is -2, but masked it is 2147483641, which gives 1.
        avatarColors[(player.name.hashCode() and Int.MAX_VALUE) % avatarColors.size]
    }
    Box(
        modifier = modifier
            .background(avatarColor, CircleShape)
            .then(
                if (isCurrentPlayer) Modifier.border(1.5.dp, Gold, CircleShape)
                else Modifier
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = player.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = Color.White,
        )
    }
}
