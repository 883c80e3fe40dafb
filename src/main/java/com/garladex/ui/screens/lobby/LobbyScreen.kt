/*
 * Lobby screen for one game room: it shows the room code and the joined players, hosts the
 * settings and start controls, and raises dialogs for errors, kicking a player and leaving.
 * LobbyScreen reads the view model's UI state in a lifecycle-aware way and forwards its one-shot
 * events, together with the NavController, to handleLobbyEvent. Which dialog is open lives in
 * remembered Compose state inside LobbyScreen, and confirming a dialog is the point where the view
 * model is called. HostSettingsPanel sends every control change through one onUpdate callback.
 * Stepper keeps counts within a range, and PlayerListItem draws one player row with an avatar
 * colour taken from the name.
 */
package com.garladex.ui.screens.lobby

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.data.model.Player
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.GoldContainer
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard
import com.garladex.ui.theme.SurfaceRaised
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.max

/**
 * With the androidx viewModel() helper, the factory runs only when no LobbyViewModel exists yet in
 * the current ViewModelStoreOwner. After that the existing instance is returned, so the gameId and
 * playerId it was built with stay the ones it was created with.
 */
@Composable
fun LobbyScreen(
    navController: NavController,
    gameId: String,
    playerId: String,
    viewModel: LobbyViewModel = viewModel(
        factory = LobbyViewModelFactory(gameId, playerId)
    ),
) {
    // The State holder is kept as a separate value because it is passed on to LobbyControlsItem at
    // 136. The delegated `state` on the next line is what this composable reads, and those reads
    // make LobbyScreen recompose whenever the view model publishes new state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState

    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves. collectLatest cancels an unfinished handleLobbyEvent call if a newer event
    // arrives first.
    LaunchedEffect(Unit) {
        viewModel.events.collectLatest { event -> handleLobbyEvent(navController, event) }
    }

    // The leave dialog is shown while this is true. It is set by system back and by nothing else
    // in this composable, and it is cleared by Stay, by dismissal or before leaveGame() runs.
    var showLeaveConfirmation by remember { mutableStateOf(false) }
    // A non-null player opens the kick dialog. The whole Player is held so the dialog can show its
    // name and pass its id to kickPlayer. Setting it back to null closes the dialog, whether the
    // user cancels or confirms.
    var kickTarget by remember { mutableStateOf<Player?>(null) }

    // System back never leaves directly. It only opens the confirmation, so leaving always goes
    // through leaveGame().
    BackHandler {
        showLeaveConfirmation = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Items appear in a fixed order: one header item, then one item per entry in state.players
        // in list order, then the controls item last, so the controls always sit below the final
        // player.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ── Header ───────────────────────────────────
            item {
                VaultHeader(title = "Lobby")
                // The room code shown here is the gameId given to this screen, the same value
                // passed to the view model factory.
                Text("Room code", color = OnDarkMuted, style = MaterialTheme.typography.labelLarge)
                Text(
                    text = gameId,
                    style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold, letterSpacing = 6.sp),
                    color = Gold,
                )
                Spacer(Modifier.height(16.dp))
            }

            // ── Player list ──────────────────────────────
            items(state.players) { player ->
                PlayerListItem(
                    name = player.name,
                    isHost = player.isHost,
                    isCurrentPlayer = player.id == playerId,
                    showKickButton = state.isCurrentPlayerHost && player.id != playerId,
                    onKick = { kickTarget = player },
                )
                // The spacer is emitted after every player row, including the last, so there is an
                // 8dp gap before the controls item too.
                Spacer(Modifier.height(8.dp))
            }

            // ── Host settings panel and start button ─────
            item {
                // This passes the State holder itself rather than the value read at 83, so
                // LobbyControlsItem gets the same lifecycle-collected source.
                LobbyControlsItem(uiState, viewModel)
            }
        }
    }

    // ── Error dialog ─────────────────────────────────────
    state.error?.let { ErrorDialog(it, onDismiss = ClearErrorAction(viewModel)) }

    // ── Kick confirmation ────────────────────────────────
    kickTarget?.let { player ->
        AlertDialog(
            onDismissRequest = { kickTarget = null },
            title = { Text("Kick ${player.name}?", color = MaterialTheme.colorScheme.error) },
            text = { Text("${player.name} will be removed from the lobby.", color = MaterialTheme.colorScheme.onSurface) },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.kickPlayer(player.id)
                        kickTarget = null
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) { Text("Kick") }
            },
            dismissButton = {
                TextButton(onClick = { kickTarget = null }) { Text("Cancel") }
            },
            containerColor = SurfaceCard,
        )
    }

    // ── Leave confirmation ───────────────────────────────
    if (showLeaveConfirmation) {
        // Clearing the flag before calling leaveGame() closes the dialog even if the call leads
        // straight to navigation.
        AlertDialog(
            onDismissRequest = { showLeaveConfirmation = false },
            title = { Text("Leave Lobby") },
            text = { Text("Leave the lobby?", color = MaterialTheme.colorScheme.onSurface) },
            confirmButton = {
                Button(
                    onClick = {
                        showLeaveConfirmation = false
                        viewModel.leaveGame()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                ) { Text("Leave") }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveConfirmation = false }) { Text("Stay") }
            },
            containerColor = SurfaceCard,
        )
    }
}

// ── Host settings panel ──────────────────────────────────────────────────────

// A null argument leaves that setting unchanged; the pack update passes every value, with ""
// for "Random".
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HostSettingsPanel(
    uiState: LobbyUiState,
    onUpdate: (Int?, Int?, Int?, String?, Boolean?) -> Unit,
) {
    // From the call sites, the onUpdate arguments are, in order, timer seconds, total rounds,
    // imposter count, pack id and hint flag. The chips, steppers and switch each fill only their
    // own slot, while a pack choice fills all five from uiState.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = SurfaceCard),
    ) {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)) {
            Text(
                text = "GAME SETTINGS",
                style = MaterialTheme.typography.labelLarge.copy(
                    letterSpacing = 2.sp,
                ),
                color = Gold,
            )

            Spacer(modifier = Modifier.height(16.dp))
            HorizontalDivider(color = Gold.copy(alpha = 0.15f))
            Spacer(modifier = Modifier.height(16.dp))

            //Discussion Timer ────────────────────────────────────
            Text("Discussion Timer", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // Horizontal scrolling lets the five chips run past the card's width on narrow screens
            // instead of being squeezed.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Timer values are in seconds, and 0 is labelled Off. A chip is selected only when
                // timerSeconds equals its value exactly, so a stored value such as 90 leaves no
                // chip selected. Tapping an already selected chip sends the same value again.
                listOf(0 to "Off", 30 to "30s", 60 to "1min", 120 to "2min", 180 to "3min").forEach { (secs, label) ->
                    val selected = uiState.timerSeconds == secs
                    FilterChip(
                        selected = selected,
                        onClick = { onUpdate(secs, null, null, null, null) },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = SurfaceRaised,
                            labelColor = OnDarkMuted,
                            selectedContainerColor = GoldContainer,
                            selectedLabelColor = Gold,
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true, selected = selected,
                            borderColor = SurfaceRaised,
                            selectedBorderColor = Gold.copy(alpha = 0.5f)
                        ),
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Word Pack ──────────────────────────────────────────
            Text("Word Pack", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // The open state of the menu is local to this panel's composition and is not part of
            // LobbyUiState.
            var packExpanded by remember { mutableStateOf(false) }
            // The null id labelled "Random" always comes first, followed by one entry per loaded
            // pack in the order of uiState.wordPacks.
            val packOptions = listOf<Pair<String?, String>>(null to "Random") +
                    uiState.wordPacks.map { it.id to it.name }
            // The label falls back to "Random" whenever no loaded pack has the selected id, which
            // also covers the time before wordPacks is filled.
            val selectedPackName = uiState.wordPacks.find { it.id == uiState.selectedPackId }?.name ?: "Random"
            // Tapping the anchored field toggles packExpanded through onExpandedChange. The menu
            // at 274 reads the same flag, so both agree on whether the list is open.
            ExposedDropdownMenuBox(expanded = packExpanded, onExpandedChange = { packExpanded = it }) {
                // The field is read-only and ignores edits. It only shows the current pack name
                // and anchors the menu through menuAnchor().
                OutlinedTextField(
                    value = selectedPackName,
                    onValueChange = {},
                    readOnly = true,
                    shape = RoundedCornerShape(20.dp),
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = packExpanded) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Gold,
                        unfocusedBorderColor = Gold.copy(alpha = 0.4f),
                        focusedTextColor = MaterialTheme.colorScheme.onSurface,
                        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                        focusedContainerColor = MaterialTheme.colorScheme.background,
                        unfocusedContainerColor = MaterialTheme.colorScheme.background,
                    ),
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                )
                // ExposedDropdownMenu is resolved from the ExposedDropdownMenuBox scope, which is
                // why it is used here unqualified.
                ExposedDropdownMenu(
                    expanded = packExpanded,
                    onDismissRequest = { packExpanded = false },
                ) {
                    // Each item sends an update when tapped, even if it matches the pack already
                    // selected, and then closes the menu.
                    packOptions.forEach { (id, name) ->
                        DropdownMenuItem(
                            text = { Text(name, color = MaterialTheme.colorScheme.onSurface) },
                            onClick = {
                                onUpdate(uiState.timerSeconds, uiState.totalRounds, uiState.numImposters, id ?: "", uiState.showImposterHint)
                                packExpanded = false
                            },
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Rounds ──────────────────────────────────────────────
            Text("Rounds", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // Rounds run from 1 to 10. The Stepper ignores taps that would step past either bound.
            Stepper(value = uiState.totalRounds, min = 1, max = 10, onValueChange = { onUpdate(null, it, null, null, null) })

            Spacer(Modifier.height(16.dp))

            // Imposters ───────────────────────────────────────────
            Text("Imposters", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(8.dp))
            // The upper bound is one less than the player count, but never below 1. For example, 4
            // players give a max of 3, while 1 or 2 players give 1. If players leave and
            // numImposters ends up above the new max, increase is blocked and decrease still
            // works.
            Stepper(value = uiState.numImposters, min = 1, max = max(uiState.players.size - 1, 1), onValueChange = { onUpdate(null, null, it, null, null) })

            Spacer(Modifier.height(16.dp))

            // Imposter hint ───────────────────────────────────────
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // Weight 1 gives the label column all the width the switch does not need, which
                // keeps the switch at the row's end.
                Column(Modifier.weight(1f)) {
                    Text("Imposter hint word", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                    Text("Show the normal word as a hint to the imposter", color = OnDarkMuted, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.width(12.dp))
                Switch(
                    checked = uiState.showImposterHint,
                    onCheckedChange = { onUpdate(null, null, null, null, it) },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = MaterialTheme.colorScheme.background,
                        checkedTrackColor = Gold,
                        uncheckedThumbColor = OnDarkMuted,
                        uncheckedTrackColor = SurfaceRaised,
                    ),
                )
            }

        }
    }
}

/**
 * The stepper holds no state of its own. It shows `value` and asks the caller for value - 1 or
 * value + 1, so the number changes only when the caller passes a new value. Its buttons are never
 * disabled: at a bound a tap does nothing, and the arrow tint switches to OnDarkMuted to show it.
 */
@Composable
private fun Stepper(value: Int, min: Int, max: Int, onValueChange: (Int) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = { if (value > min) onValueChange(value - 1) },
            modifier = Modifier
                .size(36.dp)
                .background(SurfaceRaised, CircleShape),
        ) {
            Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = "Decrease",
                tint = if (value > min) Gold else OnDarkMuted,
            )
        }
        // The fixed 48dp width keeps the arrow buttons from shifting when the number of digits
        // changes, for example when going from 9 to 10.
        Text(
            value.toString(),
            modifier = Modifier.width(48.dp),
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            color = Gold,
            textAlign = TextAlign.Center,
        )
        IconButton(
            onClick = { if (value < max) onValueChange(value + 1) },
            modifier = Modifier
                .size(36.dp)
                .background(SurfaceRaised, CircleShape),
        ) {
            Icon(
                Icons.Default.KeyboardArrowUp,
                contentDescription = "Increase",
                tint = if (value < max) Gold else OnDarkMuted,
            )
        }
    }
}

// ── Player list item ─────────────────────────────────────────────────────────

@Composable
internal fun PlayerListItem(
    name: String,
    isHost: Boolean,
    isCurrentPlayer: Boolean,
    showKickButton: Boolean = false,
    onKick: () -> Unit = {}
) {
    // The hash is ANDed with Int.MAX_VALUE to clear the sign bit, so the remainder always falls
    // between 0 and size - 1. For example, a hash of -7 becomes 2147483641, and 2147483641 % 6 =
    // 1. Without the mask, -7 % 6 = -1 and the list lookup would throw. The result is remembered
    // per name and recomputed only when the name changes.
    val avatarColor = remember(name) {
        val index = (name.hashCode() and Int.MAX_VALUE) % avatarColors.size
        avatarColors[index]
    }
    // The avatar shows the first character in upper case, or "?" when the name is empty.
    val initial = name.firstOrNull()?.uppercaseChar()?.toString() ?: "?"

    // The current player's row is marked in three ways: a GoldContainer card background, a gold
    // ring on the avatar and a " (You)" suffix on the name.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isCurrentPlayer) GoldContainer else SurfaceCard
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Avatar
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(avatarColor, CircleShape)
                    .then(
                        if (isCurrentPlayer) Modifier.border(1.5.dp, Gold, CircleShape)
                        else Modifier
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initial,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = Color.White,
                )
            }

            // Name
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = buildString {
                        append(name)
                        if (isCurrentPlayer) append(" (You)")
                    },
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (isCurrentPlayer) Gold
                    else MaterialTheme.colorScheme.onSurface,
                )
            }

            // HOST badge
            if (isHost) {
                Text(
                    text = "HOST",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    ),
                    color = Gold,
                )
            }

            // Kick button
            if (showKickButton) {
                // onKick only reports the tap. In LobbyScreen it sets kickTarget, so the player is
                // removed only after the confirmation dialog.
                IconButton(
                    onClick = onKick,
                    modifier = Modifier.size(32.dp),
                ) {
                    KickButtonIcon(name)
                }
            }
        }
    }
}
/**
 * Avatar colours are chosen by index modulo this list's size, so adding or removing a colour
 * changes the colour of most names.
 */
internal val avatarColors = listOf(
    Color(0xFF7B2D00), Color(0xFF004D40), Color(0xFF1A237E),
    Color(0xFF4A148C), Color(0xFF1B5E20), Color(0xFF3E2723),
)
