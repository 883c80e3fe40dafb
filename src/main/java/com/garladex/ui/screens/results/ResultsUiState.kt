/*
 * Immutable snapshot of everything the results screen shows, so each change needs a new instance,
 * such as one made with copy().
 */
package com.garladex.ui.screens.results

import com.garladex.data.model.GameState
import com.garladex.data.model.Player

/**
 * Every field has a default, so ResultsUiState() is a blank start state with no game, players or
 * imposter, empty words and all flags false.
 */
data class ResultsUiState(
    val gameState: GameState? = null,
    val players: List<Player> = emptyList(),
    val imposter: Player? = null,
    val normalWord: String = "",
    val imposterWord: String = "",
    val imposterCaught: Boolean = false,
    val voteTallies: List<VoteTally> = emptyList(),
    val isHost: Boolean = false,
    val isLoading: Boolean = false,
    val scoresUpdated: Boolean = false,
    val error: String? = null
)
