/*
 * Maps each menu UI event to a navigation call: a lobby event builds the lobby route from its game
 * and player IDs, and an admin event goes to the fixed admin route.
 */
package com.garladex.ui.screens.menu

import androidx.navigation.NavController
import com.garladex.ui.navigation.Routes

internal suspend fun handleMenuUiEvent(event: MenuUiEvent, navController: NavController) {
    when (event) {
        is MenuUiEvent.NavigateToLobby -> navController.navigate(
            Routes.lobby(event.gameId, event.playerId)
        )
        is MenuUiEvent.NavigateToAdmin -> navController.navigate(Routes.ADMIN)
    }
}
