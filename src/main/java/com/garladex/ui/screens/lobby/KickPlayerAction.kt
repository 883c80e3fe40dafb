/*
 * Confirms a kick by asking the view model to remove the target by its id, then clearing the
 * pending playerToKick selection.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.runtime.MutableState

import com.garladex.data.model.Player

private class KickPlayerAction(
    private val viewModel: LobbyViewModel,
    private val target: Player,
    private val playerToKick: MutableState<Player?>
) : (() -> Unit) {
    override fun invoke() {
        viewModel.kickPlayer(target.id)
        playerToKick.value = null
    }
}
