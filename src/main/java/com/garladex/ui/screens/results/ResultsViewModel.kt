/*
 * Drives a results screen for one game round from two live repository streams, the game state and
 * its player list, merged into one UI state flow. Whichever stream delivers first is stored alone;
 * once both are present, each update from either rebuilds words, vote tallies and the caught
 * verdict in processResults. A host viewing the RESULTS status triggers a score write, guarded by
 * the scoresUpdated flag. A separate event flow carries navigation to the word screen or the menu.
 */
package com.garladex.ui.screens.results

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.model.GameState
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

class ResultsViewModel(
    private val gameId: String,
    private val playerId: String
): ViewModel() {
    private val gameRepo = GameRepository.getInstance()
    private val _uiState = MutableStateFlow(ResultsUiState())
    val uiState: StateFlow<ResultsUiState> = _uiState.asStateFlow()
    /**
     * With no replay, an event emitted while nothing collects is dropped rather than delivered
     * later.
     */
    private val _events = MutableSharedFlow<ResultsEvent>()
    val events: SharedFlow<ResultsEvent> = _events.asSharedFlow()

    init {
        observeGame()
        observePlayers()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { state ->
                    val players = _uiState.value.players
                    // Results need both inputs, so until players arrive only the game state is
                    // kept for observePlayers to pair with.
                    if(players.isNotEmpty()) processResults(state, players)
                    else _uiState.value = _uiState.value.copy(gameState = state)
                    // Fires on every game update whose status is WORD_REVEAL, not just on the
                    // change into it.
                    if (state.status == GameStatus.WORD_REVEAL) _events.emit(ResultsEvent.NavigateToWord(gameId, playerId))
                }
            } catch (e: Exception) {
                // Any exception ends collection of this stream. A message containing
                // RESOURCE_EXHAUSTED is replaced by a quota notice, and other messages are shown
                // as they are.
                var msg = e.message ?: "Connection error"
                if (msg.contains("RESOURCE_EXHAUSTED")) msg = "Daily server limit reached. Please try again tomorrow."
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    val state = _uiState.value.gameState
                    if(state != null) processResults(state, players)
                    else _uiState.value = _uiState.value.copy(players = players)
                }
            } catch (e: Exception) {
                var msg = e.message ?: "Connection error"
                if (msg.contains("RESOURCE_EXHAUSTED")) msg = "Daily server limit reached. Please try again tomorrow."
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    private fun processResults(game: GameState, players: List<Player>) {
        // If the viewer is missing from the list, isHost is false and scores are never written
        // from this device.
        val myPlayer = players.firstOrNull { it.id == playerId }
        val isHost = myPlayer?.isHost == true
        val imposter = players.firstOrNull { it.id == game.imposterId }
        // An imposterId that matches no player leaves imposter null and the word empty.
        val imposterWord = imposter?.word ?: ""
        // Any player who is not an imposter holds the crew word; with none left, all hold the imposter word
        val crewWord = players.firstOrNull { it.id != game.imposterId && it.id !in game.imposterIds }?.word ?: imposterWord
        val votes = game.votes
        // Votes map voter id to target id, e.g. {a:c, b:c, c:a} gives c a count of 2 and a a count
        // of 1. Voters missing from the list still count but contribute no name.
        val tallies = players.map { player ->
            val voterIds = votes.entries.filter { it.value == player.id }.map { it.key }
            val voterNames = voterIds.mapNotNull { id -> players.firstOrNull { it.id == id }?.name }
            VoteTally(player, voterIds.size, voterNames)
        }.sortedByDescending { it.voteCount }
        val totalVotes = votes.size
        val imposterVotes = votes.values.count { it == game.imposterId }
        // Caught only when a strict majority voted for the imposter
        val imposterCaught = imposterVotes > totalVotes / 2
        // Snapshot taken before the copy below, so the scoresUpdated check sees the flag as it
        // stood before this update.
        val state = _uiState.value

        _uiState.value = state.copy(
            gameState = game, players = players.sortedBy { it.joinedAt.seconds }, isHost = isHost,
            imposter = imposter, normalWord = crewWord, imposterWord = imposterWord,
            imposterCaught = imposterCaught, voteTallies = tallies
        )

        if (isHost && !state.scoresUpdated && game.status == GameStatus.RESULTS && players.isNotEmpty()) {
            updateScores(game.imposterIds, imposterCaught, players.map { it.id })
        }
    }

    private fun updateScores(imposterIds: List<String>, imposterCaught: Boolean, playerIds: List<String>) {
        viewModelScope.launch {
            // The flag is set before the repository call, so player or game updates arriving
            // during the write skip the check in processResults.
            _uiState.value = _uiState.value.copy(scoresUpdated = true)
            gameRepo.updateScores(gameId, imposterIds, imposterCaught, playerIds)
        }
    }

    fun nextRound() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val result = gameRepo.nextRound(gameId)
            // Loading is cleared whether the call succeeded or failed; only a failure sets an
            // error.
            _uiState.value = _uiState.value.copy(isLoading = false)
            result.onFailure { e ->
                var msg = e.message ?: "Failed to start next round"
                if (msg.contains("RESOURCE_EXHAUSTED")) msg = "Daily server limit reached. Please try again tomorrow."
                _uiState.value = _uiState.value.copy(error = msg)
            }
        }
    }

    /**
     * Only navigates; no repository call is made.
     */
    fun endGame() { viewModelScope.launch { _events.emit(ResultsEvent.NavigateToMenu) } }
    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }
}
