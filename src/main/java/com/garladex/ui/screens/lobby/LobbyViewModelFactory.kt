/*
 * Lets the ViewModel provider build a LobbyViewModel bound to one game and player, since those IDs
 * must reach its constructor.
 */
package com.garladex.ui.screens.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LobbyViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked because a LobbyViewModel is returned whatever modelClass asks for.
        @Suppress("UNCHECKED_CAST")
        return LobbyViewModel(gameId, playerId) as T
    }
}
