/*
 * Lets a player pick one other player and submit a vote, and shows the choice and how far voting
 * has got. Selection and submission go through VoteViewModel. Its uiState drives which card is
 * highlighted, whether cards and the submit button respond, and the vote count. When it emits
 * NavigateToResults, the screen moves to the results route. The header, cards, button and count
 * all sit in one LazyColumn, so they scroll as a whole.
 */
package com.garladex.ui.screens.vote

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.ui.navigation.Routes
import com.garladex.ui.screens.lobby.ErrorDialog
import com.garladex.ui.screens.lobby.VaultHeader
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.GoldContainer
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard

@Composable
fun VoteScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: VoteViewModel = viewModel(
        factory = VoteViewModelFactory(gameId, playerId)
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is VoteEvent.NavigateToResults -> navController.navigate(Routes.results(event.gameId, event.playerId)) {
                    // popUpTo(Routes.MENU) drops the vote screen and anything else above the menu,
                    // so back from results returns to the menu, not to voting. launchSingleTop
                    // avoids stacking a second results screen.
                    popUpTo(Routes.MENU)
                    launchSingleTop = true
                }
            }
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            VaultHeader(title = "Vote")
        }

        // Players cannot vote for themselves, so the own row is left out.
        items(state.players.filter { it.id != playerId }, key = { it.id }) { player ->
            val selected = player.id == state.selectedTargetId
            // A card is highlighted when its id equals selectedTargetId. The gold border and
            // container colour both follow that flag. selectable ignores taps once hasVoted is
            // true, and the key of player.id keeps each card's state with its player when the list
            // changes.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = selected,
                        enabled = !state.hasVoted,
                        onClick = { viewModel.selectTarget(player.id) },
                    )
                    .then(
                        if (selected) Modifier.border(1.5.dp, Gold, RoundedCornerShape(12.dp))
                        else Modifier
                    ),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) GoldContainer else SurfaceCard
                ),
            ) {
                Text(
                    text = player.name,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (selected) Gold else MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        item {
            // Enabled only when a target is chosen, no vote has been sent and no request is
            // running. For example, after a first tap on a card, selectedTargetId is set and
            // hasVoted is still false, so the button turns on unless isLoading is true.
            Button(
                onClick = { viewModel.submitVote() },
                enabled = state.selectedTargetId != null && !state.hasVoted && !state.isLoading,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
            ) {
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                Text("Submit Vote")
            }
        }

        item {
            // The total counts every player, including the voter, while the list leaves the voter
            // out. With four players, the screen shows three cards and the line can read 3 of 4
            // voted.
            Text(
                "${state.votes.size} of ${state.players.size} voted",
                modifier = Modifier.padding(vertical = 8.dp),
                color = OnDarkMuted,
            )
        }
    }

    state.error?.let { ErrorDialog(it, onDismiss = { viewModel.clearError() }) }
}
