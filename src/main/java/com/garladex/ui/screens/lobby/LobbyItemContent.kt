/*
 * Renders one player row followed by an 8dp gap. Tapping kick stores that player in playerToKick,
 * where the kick and clear actions pick it up.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garladex.data.model.Player

@Composable
private fun LobbyItemContent(
    index: Int,
    item: Player,
    playerId: String,
    uiState: State<LobbyUiState>,
    playerToKick: MutableState<Player?>
) {
    PlayerListItem(
        name = item.name,
        isHost = item.isHost,
        isCurrentPlayer = item.id == playerId,
        showKickButton = uiState.value.isCurrentPlayerHost && !item.isHost && item.id != playerId,
        onKick = { playerToKick.value = item }
    )

    Spacer(Modifier.height(8.dp))
}
