/*
 * Declares the one-off navigation events the menu emits.
 */
package com.garladex.ui.screens.menu

sealed class MenuUiEvent {
    data class NavigateToLobby(val gameId: String, val playerId: String) : MenuUiEvent()
    object NavigateToAdmin : MenuUiEvent()
}
