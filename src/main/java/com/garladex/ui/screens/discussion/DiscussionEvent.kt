/*
 * One-off screen events; NavigateToVote carries the game and player ids needed to open voting.
 */
package com.garladex.ui.screens.discussion

sealed class DiscussionEvent {
    data class NavigateToVote(val gameId: String, val playerId: String) : DiscussionEvent()
}
