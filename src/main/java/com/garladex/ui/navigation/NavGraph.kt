/*
 * Wires every screen into one NavHost that starts at the menu. The controller is remembered so it
 * lives across recompositions, and it is passed to each screen so the screens navigate themselves.
 * Screens past the menu and admin pages get gameId and playerId, read as strings from the entry's
 * arguments.
 */
package com.garladex.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.garladex.ui.screens.admin.AdminScreen
import com.garladex.ui.screens.discussion.DiscussionScreen
import com.garladex.ui.screens.lobby.LobbyScreen
import com.garladex.ui.screens.menu.MenuScreen
import com.garladex.ui.screens.results.ResultsScreen
import com.garladex.ui.screens.vote.VoteScreen
import com.garladex.ui.screens.word.WordScreen

@Composable
fun NavGraph() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = Routes.MENU) {
        composable(Routes.MENU) { MenuScreen(navController) }
        composable(Routes.ADMIN) { AdminScreen(navController) }
        // The argument names gameId and playerId must match the placeholders in the Routes
        // patterns; a mismatch leaves arg returning "".
        composable(Routes.LOBBY) { LobbyScreen(navController, it.arg("gameId"), it.arg("playerId")) }
        composable(Routes.WORD) { WordScreen(navController, it.arg("gameId"), it.arg("playerId")) }
        composable(Routes.DISCUSSION) { DiscussionScreen(navController, it.arg("gameId"), it.arg("playerId")) }
        composable(Routes.VOTE) { VoteScreen(navController, it.arg("gameId"), it.arg("playerId")) }
        composable(Routes.RESULTS) { ResultsScreen(navController, it.arg("gameId"), it.arg("playerId")) }
    }
}

/**
 * A missing arguments bundle and a missing key both give "", so screens get an empty id and never
 * null.
 */
private fun NavBackStackEntry.arg(name: String): String = arguments?.getString(name) ?: ""
