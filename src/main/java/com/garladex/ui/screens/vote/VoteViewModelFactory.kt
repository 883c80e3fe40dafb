/*
 * Creates VoteViewModel with the stored game and player ids and casts it to whatever class is
 * requested.
 */
package com.garladex.ui.screens.vote

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VoteViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VoteViewModel(gameId, playerId) as T
    }
}
