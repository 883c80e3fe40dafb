/*
 * Immutable snapshot of the admin screen: word packs and stats, notification draft and sending
 * flag, and an optionally connected game with its players and errors.
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.GameState
import com.garladex.data.model.Player
import com.garladex.data.model.WordPack
import com.garladex.data.repository.AdminStats

data class AdminUiState(
    val wordPacks: List<WordPack> = emptyList(),
    val stats: AdminStats = AdminStats(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
    val expandedPackId: String? = null,
    // Notify state
    val notifyTitle: String = "",
    val notifyMessage: String = "",
    val notifyType: NotifyType = NotifyType.IN_APP,
    val isSendingNotification: Boolean = false,
    // Connected game state
    val gameRoomCode: String = "",
    val isConnectingToGame: Boolean = false,
    val connectedGame: GameState? = null,
    val connectedPlayers: List<Player> = emptyList(),
    val gameError: String? = null,
    val isApplyingGameAction: Boolean = false,
)
