/*
 * Draws one word pack in the admin list: its name, pair count, active switch, delete and expand
 * buttons, the pair list when expanded, and two dialogs. The pack and the expanded flag come from
 * the caller, and every change goes out through callbacks; the card never edits the pack itself.
 * Only dialog visibility and the two words being typed are kept here, remembered for as long as
 * the card stays in composition. The content is a composable lambda run directly with the composer
 * and change flags handed in.
 */
package com.garladex.ui.screens.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garladex.data.model.WordPack
import com.garladex.ui.theme.Gold
import com.garladex.ui.theme.OnDarkMuted
import com.garladex.ui.theme.SurfaceCard
import com.garladex.ui.theme.SurfaceRaised

/**
 * One pack's card: name, pair count, active switch, delete and expand buttons, the pair list when
 * expanded, and the delete and add-pair dialogs. WordPackItem calls this with its own composer.
 */
internal fun WordPackCard(
    pack: WordPack,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onToggleActive: (Boolean) -> Unit,
    onDeletePack: () -> Unit,
    onAddPair: (String, String) -> Unit,
    onDeletePair: (Int) -> Unit,
    composer: Composer,
    changed: Int,
) {
    // These four values are remembered per card and reset when the card leaves composition, for
    // example when its item scrolls far enough to be disposed.
    val content: @Composable () -> Unit = {
        val showDeleteConfirm = remember { mutableStateOf(false) }
        val showAddPairDialog = remember { mutableStateOf(false) }
        val normalWord = remember { mutableStateOf("") }
        val imposterWord = remember { mutableStateOf("") }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = SurfaceCard),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the name column take the leftover width, pushing the switch
                    // and buttons to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        // An active pack's name is gold and an inactive one's muted, matching the
                        // switch.
                        Text(
                            pack.name,
                            color = if (pack.isActive) Gold else OnDarkMuted,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text("${pack.pairs.size} pairs", color = OnDarkMuted, style = MaterialTheme.typography.bodySmall)
                    }
                    // The switch shows only pack.isActive; flipping it calls onToggleActive with
                    // the new value, but it stays put until the caller passes an updated pack.
                    Switch(
                        checked = pack.isActive,
                        onCheckedChange = onToggleActive,
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = MaterialTheme.colorScheme.background,
                            checkedTrackColor = Gold,
                            uncheckedThumbColor = OnDarkMuted,
                            uncheckedTrackColor = SurfaceRaised,
                        ),
                    )
                    // The icon only opens the confirmation; onDeletePack runs only from that
                    // dialog's Delete button.
                    IconButton(onClick = { showDeleteConfirm.value = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
                    }
                    // Expansion belongs to the caller: this only calls onToggleExpand, and
                    // isExpanded decides both the icon and whether the list below shows.
                    IconButton(onClick = onToggleExpand) { ExpandIconContent(isExpanded)() }
                }
                // The pair list slides in and out with isExpanded; PairListContent gets the same
                // showAddPairDialog state that shows the add dialog below and runs in the
                // AnimatedVisibility scope.
                AnimatedVisibility(isExpanded) { PairListContent(pack, onDeletePair, showAddPairDialog)(this) }
            }
        }

        // ── Delete confirmation ──────────────────────────
        if (showDeleteConfirm.value) {
            // Tapping outside and Cancel share a handler built from the flag, while Delete gets
            // one built from onDeletePack and the flag.
            AlertDialog(
                onDismissRequest = WordPackCardDismissDelete(showDeleteConfirm),
                title = { Text("Delete pack?", color = MaterialTheme.colorScheme.error) },
                text = { Text("This pack and all its pairs will be removed.", color = MaterialTheme.colorScheme.onSurface) },
                confirmButton = {
                    Button(
                        onClick = WordPackCardConfirmDelete(onDeletePack, showDeleteConfirm),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    ) { Text("Delete") }
                },
                dismissButton = {
                    TextButton(onClick = WordPackCardDismissDelete(showDeleteConfirm)) { Text("Cancel") }
                },
                containerColor = SurfaceCard,
            )
        }

        // ── Add pair ─────────────────────────────────────
        if (showAddPairDialog.value) {
            // Both fields are single-line and bound to the remembered words; Add gets a handler
            // built from onAddPair, both words and the flag, and dismissing or Cancel shares one
            // handler.
            AlertDialog(
                onDismissRequest = WordPackCardHideAddPairDialog(showAddPairDialog),
                title = { Text("Add pair") },
                text = {
                    Column {
                        OutlinedTextField(
                            value = normalWord.value,
                            onValueChange = WordPackCardSetNormalWord(normalWord),
                            label = { Text("Normal word") },
                            singleLine = true,
                        )
                        OutlinedTextField(
                            value = imposterWord.value,
                            onValueChange = WordPackCardSetImposterWord(imposterWord),
                            label = { Text("Imposter word") },
                            singleLine = true,
                        )
                    }
                },
                confirmButton = {
                    Button(onClick = AddPairConfirmAction(onAddPair, normalWord, imposterWord, showAddPairDialog)) { Text("Add") }
                },
                dismissButton = {
                    TextButton(onClick = WordPackCardHideAddPairDialog(showAddPairDialog)) { Text("Cancel") }
                },
                containerColor = SurfaceCard,
            )
        }
    }
    // Runs the content with the composer WordPackItem passed in, passing on only the lowest bit of
    // changed.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit).invoke(composer, changed and 0x1)
}
