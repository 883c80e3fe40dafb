/*
 * Supplies a DiscussionViewModel bound to the given game and player, which the default factory
 * cannot construct.
 */
package com.garladex.ui.screens.discussion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DiscussionViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    /**
     * The requested class is ignored.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DiscussionViewModel(gameId, playerId) as T
}
