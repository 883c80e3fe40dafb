/*
 * Drives the main menu: each action copies the current MenuUiState into uiState, and navigation
 * goes out once through events. Creating or joining checks the inputs first, then in
 * viewModelScope sets loading, calls GameRepository, clears loading and either emits
 * NavigateToLobby or stores an error. The admin path opens the PIN dialog, then verifyPin asks
 * AdminRepository and emits NavigateToAdmin or sets pinError.
 */
package com.garladex.ui.screens.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garladex.data.repository.AdminRepository
import com.garladex.data.repository.GameRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State for the main menu screen.
 */
class MenuViewModel : ViewModel() {

    private val gameRepo  = GameRepository.getInstance()
    private val adminRepo = AdminRepository.getInstance()

    private val _uiState = MutableStateFlow(MenuUiState())
    val uiState: StateFlow<MenuUiState> = _uiState.asStateFlow()

    /**
     * No replay is configured, so an event reaches only collectors active when it is emitted and
     * is not re-delivered to a later subscriber.
     */
    private val _events = MutableSharedFlow<MenuUiEvent>()
    val events: SharedFlow<MenuUiEvent> = _events.asSharedFlow()

    /**
     * Opening a dialog clears any earlier error; hiding one leaves the error in place.
     */
    fun showCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = true, error = null)
    }

    fun hideCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = false)
    }

    fun showJoinDialog() {
        _uiState.value = _uiState.value.copy(showJoinDialog = true, error = null)
    }

    fun hideJoinDialog() {
        _uiState.value = _uiState.value.copy(showJoinDialog = false)
    }

    /**
     * Both opening and closing reset pinError, so a failed attempt never shows in a freshly opened
     * dialog.
     */
    fun showPinDialog() { _uiState.value = _uiState.value.copy(showPinDialog = true, pinError = false) }
    fun hidePinDialog() { _uiState.value = _uiState.value.copy(showPinDialog = false, pinError = false) }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun createGame(playerName: String) {
        // Blank input fails here without launching a coroutine, and the create dialog stays open.
        if (playerName.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Please enter your name")
            return
        }

        viewModelScope.launch {
            // The dialog closes as loading starts, so a failure leaves the dialog closed with
            // error set.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, showCreateDialog = false)

            val result = gameRepo.createGame(playerName.trim())
            // Loading is cleared before the result is inspected, so success and failure both end
            // with isLoading false.
            _uiState.value = _uiState.value.copy(isLoading = false)

            result.fold(
                onSuccess = { (gameId, playerId) ->
                    _events.emit(MenuUiEvent.NavigateToLobby(gameId, playerId))
                },
                onFailure = { e ->
                    val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                        "Daily server limit reached. Please try again tomorrow."
                    else
                        e.message ?: "Failed to create game"
                    _uiState.value = _uiState.value.copy(error = msg)
                }
            )
        }
    }

    fun joinGame(roomCode: String, playerName: String) {
        // The room code is checked first, so with both fields blank only the room-code error is
        // set.
        if (roomCode.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Please enter a room code")
            return
        }
        if (playerName.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "Please enter your name")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, showJoinDialog = false)

            // Both inputs are trimmed, so " AB12 " is sent as "AB12".
            val result = gameRepo.joinGame(roomCode.trim(), playerName.trim())
            _uiState.value = _uiState.value.copy(isLoading = false)

            result.fold(
                onSuccess = { (gameId, playerId) ->
                    _events.emit(MenuUiEvent.NavigateToLobby(gameId, playerId))
                },
                onFailure = { e ->
                    val msg = if (e.message?.contains("RESOURCE_EXHAUSTED") == true)
                        "Daily server limit reached. Please try again tomorrow."
                    else
                        e.message ?: "Failed to join game"
                    _uiState.value = _uiState.value.copy(error = msg)
                }
            )
        }
    }

    /**
     * The PIN is passed untrimmed; a false result keeps the dialog open with pinError set.
     */
    fun verifyPin(pin: String) {
        viewModelScope.launch {
            val valid = adminRepo.verifyPin(pin)
            if (valid) {
                _uiState.value = _uiState.value.copy(showPinDialog = false, pinError = false)
                _events.emit(MenuUiEvent.NavigateToAdmin)
            } else {
                _uiState.value = _uiState.value.copy(pinError = true)
            }
        }
    }
}
