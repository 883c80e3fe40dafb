/*
 * Renders the start menu and its create, join and admin PIN dialogs, and sends its buttons, dialog
 * dismissals and the title long press to MenuViewModel. Which dialog is open, the spinner, the PIN
 * error and the error message all come from uiState. The typed text lives in remembered state here
 * and reaches the view model only when a confirm button is pressed. One-shot events from the view
 * model are collected once and turned into navigation by handleMenuUiEvent.
 */
package com.garladex.ui.screens.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garladex.ui.screens.lobby.ErrorDialog
import com.garladex.ui.screens.lobby.VaultHeader
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.GoldContainer
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard

@Composable
fun MenuScreen(
    navController: NavController,
    viewModel: MenuViewModel = viewModel(),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so on
    // return the screen recomposes from the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, this collector starts once when the screen enters composition and is
    // cancelled when it leaves. Recomposition does not restart it, so every event goes through
    // this one collector.
    LaunchedEffect(Unit) {
        viewModel.events.collect { handleMenuUiEvent(it, navController) }
    }

    // Kept as MutableState objects, because the input actions write to them directly.
    val createName = remember { mutableStateOf("") }
    // All four holders are remembered above the dialogs' if blocks, so typed text survives a
    // dialog being hidden and reopened. Plain remember does not survive a configuration change.
    val joinCode = remember { mutableStateOf("") }
    val joinName = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A long press on the title is the hidden way into the admin PIN dialog.
            Box(
                modifier = Modifier.pointerInput(Unit) {
                    // pointerInput(Unit) never restarts the detector, so the long-press handler
                    // built in the first composition keeps the view model it was given then.
                    detectTapGestures(onLongPress = MenuScreenShowPinDialogAction(viewModel))
                },
            ) {
                VaultHeader(title = "GarlaDex")
            }

            // weight(1f) gives this column all the height left under the header, and
            // Arrangement.Center centres the buttons in that space rather than on the whole
            // screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Button(
                    onClick = { viewModel.showCreateDialog() },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Create Game") }

                Spacer(Modifier.height(16.dp))

                Button(
                    onClick = { viewModel.showJoinDialog() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = GoldContainer,
                        contentColor = Gold,
                    ),
                ) { Text("Join Game") }

                // The spinner and its 24dp gap are added to the centred block only while loading,
                // so the buttons shift up a little to keep the block centred.
                if (state.isLoading) {
                    Spacer(Modifier.height(24.dp))
                    CircularProgressIndicator(color = Gold)
                }
            }
        }
    }

    // ── Create dialog ────────────────────────────────────
    if (state.showCreateDialog) {
        // Back, an outside tap and Cancel all call hideCreateDialog, so the dialog is shown
        // exactly while showCreateDialog is true. Create passes the name as typed, and the screen
        // runs no check of its own, so an empty name still reaches createGame.
        AlertDialog(
            onDismissRequest = { viewModel.hideCreateDialog() },
            title = { Text("Create Game") },
            text = {
                OutlinedTextField(
                    value = createName.value,
                    onValueChange = MenuScreenPlayerNameAction(createName),
                    label = { Text("Your name") },
                    singleLine = true,
                )
            },
            confirmButton = {
                Button(onClick = { viewModel.createGame(createName.value) }) { ConfirmLabelText("Create") }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.hideCreateDialog() }) { Text("Cancel", color = OnDarkMuted) }
            },
            containerColor = SurfaceCard,
        )
    }

    // ── Join dialog ──────────────────────────────────────
    if (state.showJoinDialog) {
        // Room code and name are separate remembered values, passed together to joinGame. This
        // screen never clears either field when the dialog closes.
        AlertDialog(
            onDismissRequest = { viewModel.hideJoinDialog() },
            title = { Text("Join Game") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = joinCode.value,
                        onValueChange = MenuScreenRoomCodeAction(joinCode),
                        label = { Text("Room code") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = joinName.value,
                        onValueChange = MenuScreenPlayerNameInputAction(joinName),
                        label = { Text("Your name") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                Button(onClick = { viewModel.joinGame(joinCode.value, joinName.value) }) { ConfirmLabelText("Join") }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.hideJoinDialog() }) { Text("Cancel", color = OnDarkMuted) }
            },
            containerColor = SurfaceCard,
        )
    }

    // ── Admin PIN dialog ─────────────────────────────────
    if (state.showPinDialog) {
        // Back, an outside tap and Cancel all use a hide action built from the view model. Unlock
        // hands both the view model and the pin holder to the verify action.
        AlertDialog(
            onDismissRequest = MenuScreenHidePinDialogAction(viewModel),
            title = { Text("Admin") },
            text = {
                Column {
                    // NumberPassword asks for a numeric keyboard and PasswordVisualTransformation
                    // masks each character on screen, while pin.value keeps the real digits.
                    OutlinedTextField(
                        value = pin.value,
                        onValueChange = MenuScreenPinInputAction(pin),
                        label = { Text("Admin PIN") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                    // pinError comes from uiState, and the screen never resets it, so the message
                    // stays even while the user retypes until the view model clears it.
                    if (state.pinError) {
                        Spacer(Modifier.height(8.dp))
                        Text("Incorrect PIN", color = MaterialTheme.colorScheme.error)
                    }
                }
            },
            confirmButton = {
                Button(onClick = MenuScreenVerifyPinAction(viewModel, pin)) { Text("Unlock") }
            },
            dismissButton = {
                TextButton(onClick = MenuScreenHidePinDialogAction(viewModel)) { Text("Cancel", color = OnDarkMuted) }
            },
            containerColor = SurfaceCard,
        )
    }

    // ── Error dialog ─────────────────────────────────────
    // Shown after the other dialogs, so it sits on top of one left open by a validation error.
    state.error?.let { ErrorDialog(it, onDismiss = MenuScreenClearErrorAction(viewModel)) }
}
