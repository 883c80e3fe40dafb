/*
 * Events the results screen emits to navigate to a player's word view or the menu.
 */
package com.garladex.ui.screens.results

sealed class ResultsEvent {
    data class NavigateToWord(val gameId: String, val playerId: String) : ResultsEvent()
    object NavigateToMenu : ResultsEvent()
}
