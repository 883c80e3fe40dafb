/*
 * Sets showLeaveConfirm to false to close the confirmation, then calls the view model's leaveGame.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.runtime.MutableState

private class LeaveGameAction(
    private val viewModel: LobbyViewModel,
    private val showLeaveConfirm: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showLeaveConfirm.value = false
        viewModel.leaveGame()
    }
}
