/*
 * Shows the end of a round: who the imposter was, both words, the vote tallies and the players'
 * scores in one lazy list, plus host-only controls for the next round or ending the game.
 * ResultsViewModel, built for this game and player by its factory, supplies uiState and a stream
 * of navigation events. The screen collects both and turns the events into back-stack changes.
 * List rows are drawn by content helpers that read the State object themselves.
 */
package com.garladex.ui.screens.results

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.data.model.Player
import com.garladex.ui.navigation.Routes
import com.garladex.ui.screens.lobby.ErrorDialog
import com.garladex.ui.screens.lobby.VaultHeader
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.OnDarkMuted

@Composable
fun ResultsScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: ResultsViewModel = viewModel(
        factory = ResultsViewModelFactory(gameId, playerId)
    ),
) {
    // Kept as a State (no `by`): ResultsHeadlineContent and VoteTallyItemContent read it themselves.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // A snapshot for this composition. Reading uiState.value here also subscribes the whole screen
    // to every state change.
    val state = uiState.value

    // Collected once while the screen is in composition. NavigateToMenu pops back to the existing
    // menu entry, and false keeps the menu itself on the stack.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is ResultsEvent.NavigateToWord -> navController.navigate(Routes.word(event.gameId, event.playerId)) {
                    // popUpTo(Routes.MENU) removes every destination above the menu but keeps the
                    // menu. launchSingleTop stops a second word screen from being pushed when one
                    // is already on top.
                    popUpTo(Routes.MENU)
                    launchSingleTop = true
                }
                is ResultsEvent.NavigateToMenu -> navController.popBackStack(Routes.MENU, false)
            }
        }
    }

    // Both lists are widened to List<Any> to go through ItemKeyFunction and
    // ItemContentTypeFunction, and the key lambdas below cast each item back to VoteTally or
    // Player.
    val tallies: List<Any> = state.voteTallies
    // Re-sorted from state.players on every recomposition, in whatever order
    // ScoreDescendingComparator defines.
    val sortedPlayers: List<Any> = state.players.sortedWith(ScoreDescendingComparator())

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VaultHeader(title = "Results")
        ResultsHeadlineContent(this, uiState)
        // A null imposter leaves the name blank rather than printing null.
        Text(
            "The imposter was ${state.imposter?.name ?: ""}",
            style = MaterialTheme.typography.titleMedium,
            color = Gold,
        )
        Text("Crew word: ${state.normalWord}", color = MaterialTheme.colorScheme.onSurface)
        Text("Imposter word: ${state.imposterWord}", color = MaterialTheme.colorScheme.onSurface)

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(top = 16.dp),
        ) {
            item(key = "votes-header") {
                Text("Votes", style = MaterialTheme.typography.labelLarge, color = Gold)
            }
            // Keys carry tally- and score- prefixes because the same player id appears in both
            // sections, and a LazyColumn throws on a key used twice anywhere in the list.
            items(
                tallies.size,
                key = ItemKeyFunction({ "tally-${(it as VoteTally).targetPlayer.id}" }, tallies),
                contentType = ItemContentTypeFunction(NullContentType, tallies),
            ) { i -> VoteTallyItemContent(tallies, uiState)(this, i) }
            item(key = "scores-header") {
                Text(
                    "Scores",
                    modifier = Modifier.padding(top = 16.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = Gold,
                )
            }
            items(
                sortedPlayers.size,
                key = ItemKeyFunction({ "score-${(it as Player).id}" }, sortedPlayers),
                contentType = ItemContentTypeFunction(NullContentType, sortedPlayers),
            ) { i -> PlayerItemContent(sortedPlayers, playerId)(this, i) }
        }

        // Only the host gets the round controls. Everyone else sees the waiting line instead.
        if (state.isHost) {
            Button(
                onClick = { viewModel.nextRound() },
                enabled = !state.isLoading,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                // While loading, the button is disabled and shows a small spinner before its
                // label.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                Text("Next Round")
            }
            OutlinedButton(
                onClick = { viewModel.endGame() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
            ) { Text("End Game") }
        } else {
            Text(
                "Waiting for the host…",
                modifier = Modifier.padding(vertical = 24.dp),
                color = OnDarkMuted,
            )
        }
    }

    state.error?.let { ErrorDialog(it, onDismiss = ClearErrorAction(viewModel)) }
}
