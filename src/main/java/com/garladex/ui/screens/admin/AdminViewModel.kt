/*
 * Drives an admin screen by keeping one immutable AdminUiState in a MutableStateFlow, replacing it
 * with copy on every change, and exposing it read-only as uiState. Construction starts collectors
 * for word packs and stats. User actions launch coroutines in viewModelScope that call the word,
 * admin or game repository and fold the returned Result into successMessage, error or gameError.
 * Game control keeps one pair of observer jobs per room code, so connecting again cancels the
 * previous pair first, and the imposter actions do nothing until connectedGame is set.
 */
package com.garladex.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.repository.AdminRepository
import com.garladex.data.repository.GameRepository
import com.garladex.data.repository.WordRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminViewModel : ViewModel() {

    /**
     * The repository instances are fetched once and kept for the ViewModel's lifetime.
     */
    private val wordRepo = WordRepository.getInstance()
    private val adminRepo = AdminRepository.getInstance()
    private val gameRepo = GameRepository.getInstance()

    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    /**
     * Both jobs start as null and are replaced on each connect, so at most one game and one
     * players collector launched here are held at a time.
     */
    private var gameObserverJob: Job? = null
    private var playersObserverJob: Job? = null

    /**
     * Both collectors start as soon as the ViewModel exists and run until viewModelScope is
     * cancelled.
     */
    init {
        observeWordPacks()
        observeStats()
    }

    private fun observeWordPacks() {
        viewModelScope.launch {
            try {
                // Each emission replaces only wordPacks, sorted by name, and copy keeps every
                // other field from the current state.
                wordRepo.observeWordPacks().collect { packs ->
                    _uiState.value = _uiState.value.copy(wordPacks = packs.sortedBy { it.name })
                }
            } catch (e: Exception) {
                // A thrown exception ends this collection with no retry. A message such as
                // "RESOURCE_EXHAUSTED: quota" maps to the daily-limit text, and a null message
                // falls back to the generic one.
                val errorMsg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                    "Daily server limit reached. Please try again tomorrow."
                else
                    e.message ?: "Failed to load word packs"
                _uiState.value = _uiState.value.copy(error = errorMsg)
            }
        }
    }

    private fun observeStats() {
        viewModelScope.launch {
            try {
                // Any exception ends collection quietly, leaving stats at its last value, and no
                // error is set.
                adminRepo.getStats().collect { stats ->
                    _uiState.value = _uiState.value.copy(stats = stats)
                }
            } catch (_: Exception) {}
        }
    }

    fun toggleExpandPack(packId: String) {
        // Tapping the open pack collapses it and tapping another replaces the id, so at most one
        // pack is expanded.
        val current = _uiState.value.expandedPackId
        _uiState.value = _uiState.value.copy(
            expandedPackId = if (current == packId) null else packId
        )
    }

    fun addWordPack(name: String) {
        // Validation runs before any coroutine, so a blank name never sets isLoading. The name is
        // trimmed only when sent, so " Animals " is stored as "Animals".
        if (name.isBlank()) { _uiState.value = _uiState.value.copy(error = "Pack name cannot be empty"); return }
        viewModelScope.launch {
            // Clearing error first stops an earlier message from lingering, and isLoading is reset
            // before fold whatever the outcome.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val result = wordRepo.addWordPack(name.trim())
            _uiState.value = _uiState.value.copy(isLoading = false)
            result.fold(
                onSuccess = { _uiState.value = _uiState.value.copy(successMessage = "Pack added") },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        error = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                            "Daily server limit reached. Please try again tomorrow."
                        else e.message ?: "Failed to add pack"
                    )
                }
            )
        }
    }

    fun togglePackActive(packId: String, isActive: Boolean) {
        viewModelScope.launch {
            // No loading flag is set and success leaves the state unchanged. Only a failure is
            // reported.
            wordRepo.togglePackActive(packId, isActive).onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    error = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                        "Daily server limit reached. Please try again tomorrow."
                    else e.message ?: "Failed to update pack"
                )
            }
        }
    }

    fun deleteWordPack(packId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Both branches reset isLoading together with their message.
            wordRepo.deleteWordPack(packId).fold(
                onSuccess = { _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "Pack deleted") },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                            "Daily server limit reached. Please try again tomorrow."
                        else e.message ?: "Failed to delete pack"
                    )
                }
            )
        }
    }

    fun addWordPair(packId: String, normal: String, imposter: String) {
        // isBlank also rejects whitespace-only input, so the trimmed words sent below are never
        // empty.
        if (normal.isBlank() || imposter.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Both words must be filled in")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            wordRepo.addWordPair(packId, normal.trim(), imposter.trim()).fold(
                onSuccess = { _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "Pair added") },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                            "Daily server limit reached. Please try again tomorrow."
                        else e.message ?: "Failed to add pair"
                    )
                }
            )
        }
    }

    fun deleteWordPair(packId: String, pairIndex: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // pairIndex is passed to the repository unchanged.
            wordRepo.deleteWordPair(packId, pairIndex).fold(
                onSuccess = { _uiState.value = _uiState.value.copy(isLoading = false, successMessage = "Pair deleted") },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                            "Daily server limit reached. Please try again tomorrow."
                        else e.message ?: "Failed to delete pair"
                    )
                }
            )
        }
    }

    /**
     * These setters store the raw text, and trimming happens only in sendAnnouncement.
     */
    fun updateNotifyTitle(value: String) { _uiState.value = _uiState.value.copy(notifyTitle = value) }
    fun updateNotifyMessage(value: String) { _uiState.value = _uiState.value.copy(notifyMessage = value) }
    fun updateNotifyType(type: NotifyType) { _uiState.value = _uiState.value.copy(notifyType = type) }

    fun sendAnnouncement() {
        val title = _uiState.value.notifyTitle.trim()
        val message = _uiState.value.notifyMessage.trim()
        // The check uses the trimmed values, so a title of only spaces is rejected before anything
        // is sent.
        if (title.isBlank() || message.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Title and message cannot be empty")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSendingNotification = true, error = null)
            // The type is read when the coroutine runs, after the sending flag is set.
            val type = _uiState.value.notifyType

            // In-app announcement if needed
            val inAppResult = if (type == NotifyType.IN_APP || type == NotifyType.BOTH)
                // A channel that is not selected counts as success, so only selected channels can
                // fail.
                adminRepo.sendAnnouncement(title, message)
            else Result.success(Unit)

            // Push notification if needed
            val pushResult = if (type == NotifyType.PUSH || type == NotifyType.BOTH)
                // With BOTH, push is still attempted after an in-app failure.
                adminRepo.sendPushNotification(title, message)
            else Result.success(Unit)

            _uiState.value = _uiState.value.copy(isSendingNotification = false)

            // Only the first failure is reported, so with BOTH and both failing the in-app error
            // is shown. The RESOURCE_EXHAUSTED mapping is not applied here.
            val failed = listOf(inAppResult, pushResult).firstOrNull { it.isFailure }
            if (failed != null) {
                _uiState.value = _uiState.value.copy(error = failed.exceptionOrNull()?.message ?: "Failed to send")
            } else {
                // The when is used as an expression, so it must cover every NotifyType value, and
                // a new value needs a branch here.
                val msg = when (type) {
                    NotifyType.IN_APP -> "In-app notification sent"
                    NotifyType.PUSH -> "Push notification sent"
                    NotifyType.BOTH -> "In-app + push notification sent"
                }
                // The form clears only on full success, so a failed send keeps the text for
                // another try.
                _uiState.value = _uiState.value.copy(
                    notifyTitle = "", notifyMessage = "", successMessage = msg
                )
            }
        }
    }

    // ── Game Control ──────────────────────────────────────────────────────────

    fun updateGameRoomCode(value: String) {
        // The input is uppercased and capped at six characters, so "abc1234" becomes "ABC123". The
        // cap counts spaces, which connectToGame trims later.
        _uiState.value = _uiState.value.copy(gameRoomCode = value.uppercase().take(6))
    }

    fun connectToGame() {
        val code = _uiState.value.gameRoomCode.trim()
        // A blank code returns without touching any state.
        if (code.isBlank()) return
        _uiState.value = _uiState.value.copy(isConnectingToGame = true, gameError = null)
        // Cancelling the old jobs before launching new ones stops snapshots from the previous room
        // from being written after the switch.
        gameObserverJob?.cancel()
        playersObserverJob?.cancel()
        gameObserverJob = viewModelScope.launch {
            try {
                // isConnectingToGame stays true until the first game snapshot arrives or the flow
                // throws.
                gameRepo.observeGame(code).collect { game ->
                    _uiState.value = _uiState.value.copy(
                        isConnectingToGame = false,
                        connectedGame = game
                    )
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isConnectingToGame = false,
                    gameError = "Could not connect: ${e.message}"
                )
            }
        }
        // Players run in their own job, so a failure in one stream does not stop the other.
        playersObserverJob = viewModelScope.launch {
            try {
                // A failure keeps connectedPlayers' last list and shows the error.
                gameRepo.observePlayers(code).collect { players ->
                    _uiState.value = _uiState.value.copy(connectedPlayers = players)
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(gameError = "Could not connect: ${e.message}")
            }
        }
    }

    fun disconnectFromGame() {
        gameObserverJob?.cancel()
        playersObserverJob?.cancel()
        // gameRoomCode is left as it is, so the same code can be reconnected directly.
        _uiState.value = _uiState.value.copy(
            connectedGame = null,
            connectedPlayers = emptyList(),
            isConnectingToGame = false,
            gameError = null
        )
    }

    fun forceNextImposter(playerId: String) {
        // The connected game's id is used as the room code, and with no game connected this
        // returns at once.
        val roomCode = _uiState.value.connectedGame?.id ?: return
        val alreadyForced = _uiState.value.connectedGame?.forcedImposterId ?: ""
        // Selecting the already forced player clears the choice
        val newTarget = if (alreadyForced == playerId) "" else playerId
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApplyingGameAction = true)
            // Worked example: if "p1" is forced, tapping p1 gives an empty target and clears the
            // choice, while tapping "p2" forces p2.
            val result = if (newTarget.isEmpty())
                adminRepo.clearForcedImposter(roomCode)
            else
                adminRepo.forceNextImposter(roomCode, newTarget)
            result.fold(
                onSuccess = {
                    val playerName = _uiState.value.connectedPlayers.find { it.id == newTarget }?.name ?: "Player"
                    val msg = if (newTarget.isEmpty()) "Forced imposter cleared" else "$playerName will be the imposter next round"
                    _uiState.value = _uiState.value.copy(isApplyingGameAction = false, successMessage = msg)
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isApplyingGameAction = false, gameError = e.message)
                }
            )
        }
    }

    fun makeEveryoneImposter() {
        // The same guard applies as in forceNextImposter: without a connected game nothing is
        // launched.
        val roomCode = _uiState.value.connectedGame?.id ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isApplyingGameAction = true)
            adminRepo.makeEveryoneImposter(roomCode).fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(isApplyingGameAction = false, successMessage = "Everyone is now an imposter!")
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(isApplyingGameAction = false, gameError = e.message)
                }
            )
        }
    }

    /**
     * The UI calls these dismissers after showing a message, so the same message is not shown
     * again.
     */
    fun clearGameError() { _uiState.value = _uiState.value.copy(gameError = null) }
    fun clearError() { _uiState.value = _uiState.value.copy(error = null) }
    fun clearSuccess() { _uiState.value = _uiState.value.copy(successMessage = null) }
}
