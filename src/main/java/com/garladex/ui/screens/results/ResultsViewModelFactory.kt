/*
 * Supplies ViewModelProvider with a ResultsViewModel built from the game and player ids given at
 * construction, whatever class is requested.
 */
package com.garladex.ui.screens.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ResultsViewModelFactory(
    private val gameId: String,
    private val playerId: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ResultsViewModel(gameId, playerId) as T
    }
}
