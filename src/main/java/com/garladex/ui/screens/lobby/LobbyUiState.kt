/*
 * Immutable snapshot of the lobby screen: players, loading and error flags, host status, and game
 * settings that default to a 60-second timer, 3 rounds, 1 imposter and the hint off.
 */
package com.garladex.ui.screens.lobby

import com.garladex.data.model.Player
import com.garladex.data.model.WordPack

data class LobbyUiState(
    val players: List<Player> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val isCurrentPlayerHost: Boolean = false,
    val timerSeconds: Int = 60,
    val totalRounds: Int = 3,
    val numImposters: Int = 1,
    val selectedPackId: String = "",
    val showImposterHint: Boolean = false,
    val wordPacks: List<WordPack> = emptyList()
)
