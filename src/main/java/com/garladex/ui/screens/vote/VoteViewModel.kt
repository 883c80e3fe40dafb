/*
 * Runs one player's voting screen for one game. Two collectors start at construction and merge the
 * repository's game and player streams into one immutable UI state. One-off navigation goes out
 * through a shared flow. Target selection and vote submission read that state. On the host's
 * client, the ViewModel asks the repository to advance to results once recorded votes reach the
 * player count.
 */
package com.garladex.ui.screens.vote

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.model.GameStatus
import com.garladex.data.model.Player
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VoteViewModel(
    private val gameId: String,
    private val playerId: String
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()

    /**
     * State is only ever replaced by copy(), so each write rebuilds the whole snapshot from the
     * latest value.
     */
    private val _uiState = MutableStateFlow(VoteUiState())
    val uiState: StateFlow<VoteUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<VoteEvent>()
    val events: SharedFlow<VoteEvent> = _events.asSharedFlow()

    /**
     * Both streams run concurrently, so votes and players may arrive in either order and either
     * list can still be empty.
     */
    init {
        observeGame()
        observePlayers()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    _uiState.value = _uiState.value.copy(
                        votes = game.votes,
                        hasVoted = game.votes.containsKey(playerId)
                    )
                    // Uses the stored player list because this update only changed votes; until
                    // players arrive it is empty and the check does nothing.
                    checkAllVoted(_uiState.value.players)

                    // Navigate to results once the game is in the results phase
                    if (game.status == GameStatus.RESULTS) {
                        // Emitted on every game update whose status is RESULTS, not just the
                        // first.
                        _events.emit(VoteEvent.NavigateToResults(gameId, playerId))
                    }
                }
            } catch (e: Exception) {
                // A quota error from the backend gets a fixed message; any other failure shows its
                // own message or a generic fallback.
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else e.message ?: "Connection error"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    val me = players.find { it.id == playerId }
                    _uiState.value = _uiState.value.copy(
                        players = players.sortedBy { it.joinedAt.seconds },
                        isHost = me?.isHost == true
                    )
                    checkAllVoted(players)
                }
            } catch (e: Exception) {
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else e.message ?: "Connection error"
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun checkAllVoted(players: List<Player>) {
        val state = _uiState.value
        // Only the host triggers advancing, e.g. 4 players with 4 votes advances, but 3 votes does
        // not.
        if (state.isHost && state.votes.size >= players.size && players.isNotEmpty()) {
            viewModelScope.launch {
                gameRepo.checkAndAdvanceToResults(gameId)
            }
        }
    }

    fun selectTarget(targetId: String) {
        // The choice is frozen once a vote is recorded.
        if (_uiState.value.hasVoted) return
        _uiState.value = _uiState.value.copy(selectedTargetId = targetId)
    }

    fun submitVote() {
        val targetId = _uiState.value.selectedTargetId ?: return
        if (_uiState.value.hasVoted) return
        viewModelScope.launch {
            // Loading is cleared after the call returns, whether it succeeded or failed.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val result = gameRepo.submitVote(gameId, playerId, targetId)
            _uiState.value = _uiState.value.copy(isLoading = false)
            result.onFailure { e ->
                val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else e.message ?: "Failed to submit vote"
                _uiState.value = _uiState.value.copy(error = msg)
            }.onSuccess {
                // Marked locally right away instead of waiting for the game stream to show the
                // vote.
                _uiState.value = _uiState.value.copy(hasVoted = true)
                // Host checks if all voted after their own vote
                val updated = _uiState.value
                // The +1 counts the host's own vote, which may not be in votes yet: 3 players and
                // 2 recorded votes gives 3 >= 3.
                if (updated.isHost && updated.votes.size + 1 >= updated.players.size) {
                    gameRepo.checkAndAdvanceToResults(gameId)
                }
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
