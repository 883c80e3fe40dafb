package com.garladex.ui.screens.menu

import androidx.navigation.NavController
import com.garladex.ui.navigation.Routes

internal suspend fun handleMenuUiEvent(event: MenuUiEvent, navController: NavController) {
    // Only lobby and admin events navigate here; any other MenuUiEvent is silently ignored.
    when (event) {
        is MenuUiEvent.NavigateToLobby -> navController.navigate(
            Routes.lobby(event.gameId, event.playerId)
        )
        is MenuUiEvent.NavigateToAdmin -> navController.navigate("admin")
        else -> Unit
    }
}
