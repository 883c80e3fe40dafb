/*
 * Navigation events the word screen handles once, carrying the game and player ids.
 */
package com.garladex.ui.screens.word

sealed class WordEvent {
    data class NavigateToDiscussion(val gameId: String, val playerId: String) : WordEvent()
}
