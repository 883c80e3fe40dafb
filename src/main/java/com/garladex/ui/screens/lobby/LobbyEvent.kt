/*
 * One-shot lobby navigation signals: to the word screen with game and player IDs, or back to the
 * menu.
 */
package com.garladex.ui.screens.lobby

sealed class LobbyEvent {
    data class NavigateToWord(val gameId: String, val playerId: String) : LobbyEvent()
    object NavigateToMenu : LobbyEvent()
}
