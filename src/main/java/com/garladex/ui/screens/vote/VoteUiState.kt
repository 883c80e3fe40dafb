/*
 * Immutable vote screen state; defaults give no players, votes, selection, loading or error.
 */
package com.garladex.ui.screens.vote

import com.garladex.data.model.Player

data class VoteUiState(
    val players: List<Player> = emptyList(),
    val votes: Map<String, String> = emptyMap(),
    val selectedTargetId: String? = null,
    val hasVoted: Boolean = false,
    val isHost: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
)
