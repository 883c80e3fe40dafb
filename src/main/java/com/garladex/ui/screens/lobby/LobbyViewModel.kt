/*
 * Drives the lobby screen for one player in one game, keeping a single LobbyUiState flow updated
 * from three live repository streams: game settings and status, the player list, and word packs.
 * Each stream runs in its own viewModelScope coroutine and changes only its own fields through
 * copy. Host actions write through GameRepository, and the observed streams carry the results back
 * into the state. One-off navigation goes out on the events flow.
 */
package com.garladex.ui.screens.lobby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.SessionManager
import com.garladex.data.model.GameStatus
import com.garladex.data.repository.GameRepository
import com.garladex.data.repository.WordRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LobbyViewModel(
    private val gameId: String,
    private val playerId: String
) : ViewModel() {

    private val gameRepo = GameRepository.getInstance()
    private val wordRepo = WordRepository.getInstance()

    private val _uiState = MutableStateFlow(LobbyUiState())
    val uiState: StateFlow<LobbyUiState> = _uiState.asStateFlow()

    /**
     * This flow has no replay, so an event emitted while nothing collects is dropped rather than
     * delivered later.
     */
    private val _events = MutableSharedFlow<LobbyEvent>()
    val events: SharedFlow<LobbyEvent> = _events.asSharedFlow()

    init {
        // SessionManager is told about the lobby before any stream starts, so it already knows the
        // lobby when a WORD_REVEAL update calls gameStarted.
        SessionManager.enterLobby(gameId, playerId)
        observeGame()
        observePlayers()
        loadWordPacks()
    }

    private fun observeGame() {
        viewModelScope.launch {
            try {
                gameRepo.observeGame(gameId).collect { game ->
                    _uiState.value = _uiState.value.copy(
                        timerSeconds      = game.timerSeconds,
                        totalRounds       = game.totalRounds,
                        numImposters      = game.numImposters,
                        selectedPackId    = game.selectedPackId,
                        showImposterHint  = game.showImposterHint
                    )
                    // Every collected game update with status WORD_REVEAL calls gameStarted and
                    // emits a navigation event, so repeated updates in that status emit again.
                    if (game.status == GameStatus.WORD_REVEAL) {
                        SessionManager.gameStarted()
                        _events.emit(LobbyEvent.NavigateToWord(gameId, playerId))
                    }
                }
            } catch (e: Exception) {
                // An exception ends this collect, so settings and status stop updating after the
                // error is shown.
                _uiState.value = _uiState.value.copy(error = e.errorMsg())
            }
        }
    }

    private fun observePlayers() {
        viewModelScope.launch {
            try {
                gameRepo.observePlayers(gameId).collect { players ->
                    val amHost = players.find { it.id == playerId }?.isHost == true
                    // Players are sorted by join time in whole seconds, and sortedBy is stable, so
                    // players who joined in the same second keep the repository's order.
                    _uiState.value = _uiState.value.copy(
                        players = players.sortedBy { it.joinedAt.seconds },
                        isCurrentPlayerHost = amHost
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.errorMsg())
            }
        }
    }

    private fun loadWordPacks() {
        viewModelScope.launch {
            try {
                // Only active packs reach the state.
                wordRepo.observeWordPacks().collect { packs ->
                    _uiState.value = _uiState.value.copy(wordPacks = packs.filter { it.isActive })
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.errorMsg())
            }
        }
    }

    // ── Host actions ────────────────────────────────────────────────

    fun updateSettings(
        timerSeconds: Int? = null,
        totalRounds: Int? = null,
        numImposters: Int? = null,
        selectedPackId: String? = null,
        showImposterHint: Boolean? = null
    ) {
        // This snapshot is taken before launching, and each null argument falls back to it. For
        // example, updateSettings(timerSeconds = 60) writes 60 together with the other four
        // current settings.
        val s = _uiState.value
        viewModelScope.launch {
            gameRepo.updateSettings(
                gameId          = gameId,
                timerSeconds    = timerSeconds    ?: s.timerSeconds,
                totalRounds     = totalRounds     ?: s.totalRounds,
                numImposters    = numImposters    ?: s.numImposters,
                selectedPackId  = selectedPackId  ?: s.selectedPackId,
                showImposterHint = showImposterHint ?: s.showImposterHint
            )
        }
    }

    fun startGame() {
        viewModelScope.launch {
            // Any old error is cleared first. On success, navigation comes from observeGame seeing
            // the status change, not from this result.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val result = gameRepo.startGame(gameId)
            _uiState.value = _uiState.value.copy(isLoading = false)
            result.onFailure {
                _uiState.value = _uiState.value.copy(error = it.errorMsg())
            }
        }
    }

    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }

    fun kickPlayer(targetPlayerId: String) {
        // Kicking reuses leaveGame with the target's id.
        viewModelScope.launch { gameRepo.leaveGame(gameId, targetPlayerId) }
    }

    // ── Leave ───────────────────────────────────────────────────────

    fun leaveGame() {
        viewModelScope.launch {
            // These steps run in order in one coroutine, so the menu event is emitted only after
            // the repository leave call returns.
            SessionManager.exitLobby()
            gameRepo.leaveGame(gameId, playerId)
            _events.emit(LobbyEvent.NavigateToMenu)
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────

    private fun Throwable.errorMsg(): String = when {
        // A message containing RESOURCE_EXHAUSTED maps to the daily-limit text. Any other message
        // passes through, and a null message becomes "Connection error".
        message?.contains("RESOURCE_EXHAUSTED") == true ->
            "Daily server limit reached. Please try again tomorrow."
        else -> message ?: "Connection error"
    }
}
