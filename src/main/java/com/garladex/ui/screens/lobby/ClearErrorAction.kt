/*
 * Exposes the lobby view model's clearError call as a no-argument callback object.
 */
package com.garladex.ui.screens.lobby

internal class ClearErrorAction(
    private val viewModel: LobbyViewModel
) : (() -> Unit) {
    override fun invoke() =
        viewModel.clearError()
}
