/*
 * Shows the discussion phase of a round: an m:ss countdown, the players with this device's player
 * in gold, and a Start Voting button that only the host sees. The view model is built for this
 * gameId and playerId, and its state drives the whole screen. A NavigateToVote event from the view
 * model moves every listener to the vote screen, and errors show in a dialog until cleared.
 */
package com.garladex.ui.screens.discussion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.ui.navigation.Routes
import com.garladex.ui.screens.lobby.ErrorDialog
import com.garladex.ui.screens.lobby.VaultHeader
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard

/**
 * The factory is used only when this destination has no view model yet, so the gameId and playerId
 * it captures stay fixed for the entry's lifetime.
 */
@Composable
fun DiscussionScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: DiscussionViewModel = viewModel(
        factory = DiscussionViewModelFactory(gameId, playerId)
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, the collection starts once when the screen enters composition and is
    // cancelled when it leaves, so events sent while the screen is off screen find no collector
    // here.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is DiscussionEvent.NavigateToVote -> navController.navigate(Routes.vote(event.gameId, event.playerId)) {
                    // Clears every destination above the menu, keeping the menu, so Back from
                    // voting returns there; launchSingleTop stops a second NavigateToVote from
                    // stacking another vote screen.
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
            VaultHeader(title = "Discussion")
        }

        // ── Countdown, shown as m:ss ─────────────────
        item {
            // Minutes, then seconds padded to two digits: 125 seconds shows "2:05" and 59 shows
            // "0:59".
            Text(
                text = "${state.remainingSeconds / 60}:${(state.remainingSeconds % 60).toString().padStart(2, '0')}",
                style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Bold),
                color = Gold,
            )
        }

        // Keyed by player id, so ids must be unique or LazyColumn throws.
        items(state.players, key = { it.id }) { player ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = SurfaceCard),
            ) {
                // The row matching this screen's playerId is gold, so players can spot themselves.
                Text(
                    text = player.name,
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (player.id == playerId) Gold else MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        item {
            // Only the host can start voting; everyone else waits for the NavigateToVote event.
            if (state.isHost) {
                // Disabled while isLoading, which also puts a small spinner before the label, so
                // voting cannot be started twice.
                Button(
                    onClick = { viewModel.startVoting() },
                    enabled = !state.isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                ) {
                    if (state.isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Text("Start Voting")
                }
            } else {
                Text(
                    "Waiting for the host to start voting",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = OnDarkMuted,
                )
            }
        }
    }

    // The dialog stays until clearError removes the message from the state.
    state.error?.let { ErrorDialog(it, onDismiss = { viewModel.clearError() }) }
}
