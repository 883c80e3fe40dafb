/*
 * Renders the lobby's bottom controls. Only the host gets a settings panel and a Start Game
 * button, while every player gets the surrounding spacing. The current LobbyUiState is read from
 * the passed State each time it is used. Settings changes and the start press go straight to the
 * view model's updateSettings and startGame.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.GoldContainer

@Composable
internal fun LobbyControlsItem(
    uiState: State<LobbyUiState>,
    viewModel: LobbyViewModel
) {
    Spacer(Modifier.height(20.dp))

    // Non-hosts see only the two spacers.
    if (uiState.value.isCurrentPlayerHost) {
        HostSettingsPanel(
            uiState = uiState.value,
            onUpdate = viewModel::updateSettings
        )

        Spacer(Modifier.height(20.dp))

        // Starting needs at least three players and no load in progress, so with two players and
        // isLoading false, canStart is false.
        val canStart = uiState.value.players.size >= 3 && !uiState.value.isLoading
        Button(
            onClick = viewModel::startGame,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = canStart,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Gold,
                contentColor = MaterialTheme.colorScheme.background,
                disabledContainerColor = GoldContainer,
                disabledContentColor = Gold.copy(alpha = 0.4f)
            )
        ) {
            // While loading, the button is disabled and shows a spinner in place of its label.
            if (uiState.value.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.background
                )
            } else {
                // The label counts the missing players, so with one player in the lobby it reads
                // "Need 2 more player(s)".
                Text(
                    text = if (uiState.value.players.size >= 3)
                        "Start Game"
                    else
                        "Need ${3 - uiState.value.players.size} more player(s)",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }

    Spacer(Modifier.height(32.dp))
}
