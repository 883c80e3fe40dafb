/*
 * Drives the screen where a player views their secret word and marks themselves ready. On
 * creation, two collectors start in viewModelScope. One reads the players list to fill in this
 * player's word and, if this player is host and everyone is ready, asks the repository to advance
 * the game. The other watches the game and emits a navigation event when its status is DISCUSSION.
 * Every failure is turned into an error string in the shared UI state.
 */
package com.garladex.ui.screens.word

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.model.GameStatus
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WordViewModel(
    private val gameId: String,
    private val playerId: String
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    /**
     * The UI state flow that every method updates by copying the current value, so the fields a
     * method doesn't name are kept.
     */
    private val _uiState = MutableStateFlow(WordUiState())
    val uiState: StateFlow<WordUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit waits for active collectors, and an event emitted while
     * nothing collects is lost rather than delivered later.
     */
    private val _events = MutableSharedFlow<WordEvent>()
    val events: SharedFlow<WordEvent> = _events.asSharedFlow()

    init {
        observePlayers()
        observeGameStatus()
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    val myPlayer = players.find { it.id == playerId }
                    // Until this player appears in the list, isLoading stays true and the word
                    // stays empty.
                    if (myPlayer != null) {
                        _uiState.value = _uiState.value.copy(word = myPlayer.word, isLoading = false)
                    }

                    // Host checks if all players are ready
                    val isHost = myPlayer?.isHost == true
                    // Only the host's instance triggers the advance, while other devices wait for
                    // the status change.
                    if (isHost && players.isNotEmpty() && players.all { it.isReady }) {
                        gameRepo.advanceToDiscussion(gameId)
                    }
                }
            } catch (e: Exception) {
                // A message containing RESOURCE_EXHAUSTED becomes the daily-limit text, and a null
                // message falls back to a generic one. After this the collector has ended, so the
                // word and the host check no longer run.
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true) "Daily server limit reached. Please try again tomorrow." else e.message ?: "Failed to load word"
                _uiState.value = _uiState.value.copy(isLoading = false, error = msg)
            }
        }
    }

    private fun observeGameStatus() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    if (game.status == GameStatus.DISCUSSION) {
                        _events.emit(WordEvent.NavigateToDiscussion(gameId, playerId))
                    }
                }
            } catch (e: Exception) {
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true) "Daily server limit reached. Please try again tomorrow." else e.message ?: "Connection error"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    fun revealWord() {
        // This only ever sets the flag to true, and nothing here hides the word again.
        _uiState.value = _uiState.value.copy(isRevealed = true)
    }

    fun ready() {
        viewModelScope.launch {
            // The flag is set before the request so the screen shows it pending. On success it
            // stays true until navigation happens.
            _uiState.value = _uiState.value.copy(isWaiting = true)
            gameRepo.setPlayerReady(gameId, playerId).fold(
                onSuccess = { /* Waiting for host to advance */ },
                onFailure = { e ->
                    val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true) "Daily server limit reached. Please try again tomorrow." else e.message ?: "Failed to mark ready"
                    _uiState.value = _uiState.value.copy(error = msg, isWaiting = false)
                }
            )
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
