/*
 * Builds the admin page from AdminViewModel's uiState as one scrolling column of stats, word
 * packs, announcement and game control sections. Typed text and chosen options go back to the view
 * model through its update methods, and the action buttons call view model actions, so besides the
 * new pack name the screen keeps no state of its own. Loading flags swap buttons for spinners or
 * disable them while work runs. Error and success messages appear as dialogs drawn after the
 * column, and each stays until the view model clears it.
 */
package com.garladex.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.ui.screens.lobby.ErrorDialog
import com.garladex.ui.screens.lobby.VaultHeader
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.GoldContainer
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard
import com.garladex.ui.theme.SurfaceRaised

/**
 * The default viewModel() is tied to the current owner, here the navigation entry, so the same
 * view model lives across recompositions for as long as the entry does.
 */
@Composable
fun AdminScreen(
    navController: NavController,
    viewModel: AdminViewModel = viewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen reads no state while
    // it is hidden.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The new pack name is kept only with remember in this composition, not in the view model,
    // unlike the other text fields.
    var packName by remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Horizontal padding sits on the list itself, and the 24dp bottom content padding keeps
        // the last card clear of the screen edge.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Header ───────────────────────────────────
            item {
                VaultHeader(title = "Admin")
            }
            item {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Back only pops this entry; nothing in the view model is reset here.
                    TextButton(onClick = { navController.popBackStack() }) { Text("Back") }
                }
            }

            // ── Stats ────────────────────────────────────
            item {
                AdminSection(title = "STATS") {
                    // The stats are read once per recomposition of this item, so rows follow each
                    // new uiState.
                    val stats = uiState.stats
                    // Each label and value pair becomes one row with the label on the left and the
                    // value on the right; the catch rate is shown with a "%" added.
                    listOf(
                        "Games" to stats.totalGames.toString(),
                        "Players" to stats.totalPlayers.toString(),
                        "Rounds" to stats.totalRoundsPlayed.toString(),
                        "Votes" to stats.totalVotes.toString(),
                        "Caught" to stats.impostersCaught.toString(),
                        "Escaped" to stats.impostorsEscaped.toString(),
                        "Catch rate" to "${stats.catchRate}%",
                    ).forEach { (label, value) ->
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                            Text(label, color = OnDarkMuted, style = MaterialTheme.typography.bodyMedium)
                            Text(value, color = Gold, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            // ── Word packs ───────────────────────────────
            item {
                AdminSection(title = "WORD PACKS") {
                    // The field shows the local packName, and each keystroke replaces it.
                    AdminTextField(value = packName, onValueChange = { packName = it }, label = "Pack name")
                    // Disabled while uiState.isLoading. The name is passed on even when empty, and
                    // the field is cleared right after the call, so the typed text is not kept for
                    // a retry.
                    Button(
                        onClick = {
                            viewModel.addWordPack(packName)
                            packName = ""
                        },
                        enabled = !uiState.isLoading,
                    ) { Text("Add Pack") }
                }
            }
            // Each pack gets its own lazy item keyed by its id, so remembered state follows the
            // pack when the list changes; ids must be unique, or LazyColumn throws.
            uiState.wordPacks.forEach { pack ->
                item(key = pack.id) {
                    // Callbacks are view model method references, and the whole expandedPackId is
                    // passed rather than a flag for this pack; the returned value is then called
                    // with the item scope, the current composer and 0.
                    WordPackItem(
                        pack,
                        uiState.expandedPackId,
                        viewModel::toggleExpandPack,
                        viewModel::togglePackActive,
                        viewModel::deleteWordPack,
                        viewModel::addWordPair,
                        viewModel::deleteWordPair,
                    ).invoke(this, currentComposer, 0)
                }
            }

            // ── Announcement ─────────────────────────────
            item {
                AdminSection(title = "ANNOUNCEMENT") {
                    // Title and message live in uiState, so what is typed survives as long as the
                    // view model does.
                    AdminTextField(value = uiState.notifyTitle, onValueChange = viewModel::updateNotifyTitle, label = "Title")
                    AdminTextField(value = uiState.notifyMessage, onValueChange = viewModel::updateNotifyMessage, label = "Message")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // One chip per notify type; a chip shows as selected only when its type
                        // equals uiState.notifyType.
                        listOf(NotifyType.IN_APP to "In-app", NotifyType.PUSH to "Push", NotifyType.BOTH to "Both").forEach { (type, label) ->
                            AdminChip(label = label, selected = uiState.notifyType == type, onClick = { viewModel.updateNotifyType(type) })
                        }
                    }
                    // While a send runs, the spinner replaces the button, so Send cannot be
                    // pressed twice.
                    if (uiState.isSendingNotification) {
                        CircularProgressIndicator(color = Gold)
                    } else {
                        Button(onClick = { viewModel.sendAnnouncement() }) { Text("Send") }
                    }
                }
            }

            // ── Game control ─────────────────────────────
            item {
                AdminSection(title = "GAME CONTROL") {
                    AdminTextField(value = uiState.gameRoomCode, onValueChange = viewModel::updateGameRoomCode, label = "Room code")
                    // The same swap guards Connect while a connection attempt runs.
                    if (uiState.isConnectingToGame) {
                        CircularProgressIndicator(color = Gold)
                    } else {
                        Button(onClick = { viewModel.connectToGame() }) { Text("Connect") }
                    }
                    // The status, round and control buttons appear only once connectedGame is
                    // non-null.
                    uiState.connectedGame?.let { game ->
                        val enabled = !uiState.isApplyingGameAction
                        // Shows the round as current over total, for example "Round 2/5".
                        Text("Status: ${game.status.name}", color = MaterialTheme.colorScheme.onSurface)
                        Text("Round ${game.currentRound}/${game.totalRounds}", color = MaterialTheme.colorScheme.onSurface)
                        // One chip per connected player, marked selected when its id equals the
                        // game's forcedImposterId. Tapping a selected chip calls forceNextImposter
                        // again with the same id, so these chips never clear the choice.
                        uiState.connectedPlayers.forEach { player ->
                            AdminChip(
                                label = "Force ${player.name}",
                                selected = player.id == game.forcedImposterId,
                                enabled = enabled,
                                onClick = { viewModel.forceNextImposter(player.id) },
                            )
                        }
                        Button(onClick = { viewModel.makeEveryoneImposter() }, enabled = enabled) { Text("Make everyone imposter") }
                        OutlinedButton(onClick = { viewModel.disconnectFromGame() }, enabled = enabled) { Text("Disconnect") }
                    }
                    // Game errors show inline in this section and are dismissed apart from the
                    // general error dialog.
                    uiState.gameError?.let { gameError ->
                        Text(gameError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = { viewModel.clearGameError() }) { Text("Dismiss") }
                    }
                }
            }
        }
    }

    // ── Error dialog ─────────────────────────────────────
    uiState.error?.let { ErrorDialog(it, onDismiss = { viewModel.clearError() }) }

    // ── Success dialog ───────────────────────────────────
    if (uiState.successMessage != null) {
        // Stays up until clearSuccess runs. successMessage is read again inside the lambda, where
        // a delegated property cannot be smart-cast, hence the fallback to "".
        AlertDialog(
            onDismissRequest = { viewModel.clearSuccess() },
            title = { Text("Done") },
            text = { Text(uiState.successMessage ?: "", color = MaterialTheme.colorScheme.onSurface) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearSuccess() }) { Text("OK") }
            },
            containerColor = SurfaceCard,
        )
    }
}

/**
 * Wraps a section's content in a rounded card under a gold, widely spaced title and a faint
 * divider, with 8dp between children.
 */
@Composable
private fun AdminSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge.copy(
                    letterSpacing = 2.sp,
                ),
                color = Gold,
            )
            HorizontalDivider(color = Gold.copy(alpha = 0.15f))
            content()
        }
    }
}

/**
 * Full-width outlined field with gold borders, dimmed when unfocused, on the background colour so
 * it stands out from the card.
 */
@Composable
private fun AdminTextField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Gold,
            unfocusedBorderColor = Gold.copy(alpha = 0.4f),
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedContainerColor = MaterialTheme.colorScheme.background,
            unfocusedContainerColor = MaterialTheme.colorScheme.background,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Filter chip in the admin colours; enabled defaults to true, and the border is given both enabled
 * and selected, so it tracks both states.
 */
@Composable
private fun AdminChip(label: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        enabled = enabled,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = SurfaceRaised,
            labelColor = OnDarkMuted,
            selectedContainerColor = GoldContainer,
            selectedLabelColor = Gold,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = enabled, selected = selected,
            borderColor = SurfaceRaised,
            selectedBorderColor = Gold.copy(alpha = 0.5f),
        ),
    )
}
