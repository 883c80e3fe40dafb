/*
 * Maps each lobby event to a navigation call on the given controller.
 */
package com.garladex.ui.screens.lobby

import androidx.navigation.NavController
import com.garladex.ui.navigation.Routes

suspend fun handleLobbyEvent(
    navController: NavController,
    event: LobbyEvent
) {
    when (event) {
        is LobbyEvent.NavigateToWord -> {
            navController.navigate(Routes.word(event.gameId, event.playerId)) {
                // Pops the entries above the menu route first, so going back from the word screen
                // lands on the menu.
                popUpTo(Routes.MENU)
            }
        }
        is LobbyEvent.NavigateToMenu -> {
            // false keeps the menu itself on the stack and removes only what sits above it.
            navController.popBackStack(Routes.MENU, false)
        }
    }
}
