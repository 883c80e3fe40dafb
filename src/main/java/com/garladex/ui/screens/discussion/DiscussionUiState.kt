/*
 * Immutable snapshot of the discussion screen: players, countdown, host role, loading and error
 * status.
 */
package com.garladex.ui.screens.discussion

import com.garladex.data.model.Player

/**
 * The defaults describe a full 60-second countdown that is not yet running.
 */
data class DiscussionUiState(
    val players: List<Player> = emptyList(),
    val timerSeconds: Int = 60,
    val remainingSeconds: Int = 60,
    val isHost: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val timerRunning: Boolean = false
)
