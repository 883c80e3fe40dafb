/*
 * Builds a WordViewModel with the given game and player ids, whatever modelClass asks for, so it
 * should only be used to obtain WordViewModel.
 */
package com.garladex.ui.screens.word

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class WordViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WordViewModel(gameId, playerId) as T
    }
}
