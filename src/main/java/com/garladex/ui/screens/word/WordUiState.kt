/*
 * Screen state for one player's secret word, covering its text, reveal, waiting, loading and
 * error.
 */
package com.garladex.ui.screens.word

data class WordUiState(
    val word: String = "",
    val isRevealed: Boolean = false,
    val isWaiting: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null
)
