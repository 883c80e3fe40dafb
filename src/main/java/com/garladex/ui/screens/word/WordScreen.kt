/*
 * Shows the player's secret word behind a tap-to-reveal card, with a Ready button, all driven by
 * WordViewModel's uiState. Tapping the card calls revealWord and Ready calls ready. The card's
 * text, style and colours switch on isRevealed, and the button locks while isWaiting. When the
 * view model emits NavigateToDiscussion, the screen moves to the discussion route and clears
 * everything above the menu.
 */
package com.garladex.ui.screens.word

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.style.TextAlign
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
fun WordScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: WordViewModel = viewModel(
        factory = WordViewModelFactory(gameId, playerId)
    ),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so one collector runs for the screen's whole time in composition.
    // launchSingleTop avoids stacking a second discussion screen.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is WordEvent.NavigateToDiscussion -> navController.navigate(Routes.discussion(event.gameId, event.playerId)) {
                    popUpTo(Routes.MENU)
                    launchSingleTop = true
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        VaultHeader(title = "Your Word")

        // The spinner sits above the card and does not block it, so the card can still be tapped
        // while loading.
        if (state.isLoading) {
            CircularProgressIndicator(color = Gold)
        }

        // clickable stays active after the reveal, so each tap calls revealWord again. What a
        // repeat tap does is left to the view model.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { viewModel.revealWord() },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (state.isRevealed) GoldContainer else SurfaceCard
            ),
        ) {
            // When revealed, the word is shown large, bold and gold. When hidden, a muted prompt
            // appears in its place.
            Text(
                text = if (state.isRevealed) state.word else "Tap to reveal your word",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                style = if (state.isRevealed) MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
                else MaterialTheme.typography.bodyLarge,
                color = if (state.isRevealed) Gold else OnDarkMuted,
                textAlign = TextAlign.Center,
            )
        }

        // Disabled while isWaiting, so ready cannot be sent again while the screen waits for the
        // others.
        Button(
            onClick = { viewModel.ready() },
            enabled = !state.isWaiting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Ready") }

        if (state.isWaiting) {
            Text("Waiting for the other players…", color = OnDarkMuted)
        }
    }

    state.error?.let { ErrorDialog(it, onDismiss = { viewModel.clearError() }) }
}
