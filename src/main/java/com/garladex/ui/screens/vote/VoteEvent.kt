/*
 * Vote screen events; the only one carries game and player ids for results.
 */
package com.garladex.ui.screens.vote

sealed class VoteEvent {
    data class NavigateToResults(val gameId: String, val playerId: String) : VoteEvent()
}
