/*
 * Runs the discussion phase for one game and player. Two collectors started in init watch the game
 * and its players and fold both into one DiscussionUiState flow. A server-side timer start resumes
 * a local per-second countdown. A VOTING status stops the countdown and emits a one-shot
 * navigation event. startVoting asks the repository to advance the game, and every failure lands
 * in the state's error field until clearError.
 */
package com.garladex.ui.screens.discussion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.model.GameStatus
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DiscussionViewModel(
    private val gameId: String,
    private val playerId: String
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    private val _uiState = MutableStateFlow(DiscussionUiState())
    val uiState: StateFlow<DiscussionUiState> = _uiState.asStateFlow()

    private val _events = MutableSharedFlow<DiscussionEvent>()
    val events: SharedFlow<DiscussionEvent> = _events.asSharedFlow()

    private var timerJob: Job? = null

    init {
        observeGame()
        observePlayers()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    if (game.timerStartedAt != null && !_uiState.value.timerRunning) {
                        // Example: the timer started at 1000 s, it is now 1030 s and timerSeconds
                        // is 120, so elapsed is 30 and remaining is 90. A start time ahead of the
                        // local clock gives elapsed 0.
                        val elapsed = (System.currentTimeMillis() / 1000 - game.timerStartedAt.seconds).toInt().coerceAtLeast(0)
                        val remaining = (game.timerSeconds - elapsed).coerceAtLeast(0)
                        _uiState.value = _uiState.value.copy(
                            timerSeconds = game.timerSeconds,
                            remainingSeconds = remaining,
                            timerRunning = true
                        )
                        startTimer(remaining)
                    }

                    if (game.status == GameStatus.VOTING) {
                        timerJob?.cancel()
                        // The shared flow has no replay, so only a collector active at this moment
                        // receives the navigation event.
                        _events.emit(DiscussionEvent.NavigateToVote(gameId, playerId))
                    }
                }
            } catch (e: Exception) {
                // Once an exception is caught here, this collector has ended and no further game
                // updates are observed.
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else
                    e.message ?: "Connection error"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    val isHost = players.find { it.id == playerId }?.isHost ?: false
                    _uiState.value = _uiState.value.copy(
                        players = players.sortedBy { it.joinedAt.seconds },
                        isHost = isHost
                    )
                }
            } catch (e: Exception) {
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else
                    e.message ?: "Connection error"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun startTimer(seconds: Int) {
        // Only one countdown may write remainingSeconds at a time.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var remaining = seconds
            // With seconds = 3 this publishes 3, 2, 1 and 0 over three seconds. The break at 0
            // skips a useless final delay.
            while (remaining >= 0) {
                _uiState.value = _uiState.value.copy(remainingSeconds = remaining)
                if (remaining == 0) break
                delay(1_000L)
                remaining--
            }
        }
    }

    fun startVoting() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // The countdown stops before the request, so it cannot keep ticking while the status
            // change is pending.
            timerJob?.cancel()
            val result = gameRepo.advanceToVoting(gameId)
            // isLoading is cleared whether the call succeeded or failed.
            _uiState.value = _uiState.value.copy(isLoading = false)
            result.onFailure {
                val msg = if (it.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else
                    it.message ?: "Failed to start voting"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
