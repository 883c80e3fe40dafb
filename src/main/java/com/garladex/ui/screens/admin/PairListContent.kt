/*
 * Renders a pack's word pairs as rows inside an animated expand region, each showing the normal
 * and imposter words beside a delete button. Deleting reports the row's position through
 * onDeletePair and does not change the pack here. The add button only sets the shared dialog flag
 * to true, so opening and closing the dialog is left to whoever reads that state. Pairs are read
 * from pack on each recomposition, so list changes show only when a new pack is passed in.
 */
package com.garladex.ui.screens.admin

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garladex.data.model.WordPack

/**
 * Expanded content showing the list of word pairs within a pack.
 *
 * @property pack The pack containing the pairs.
 * @property onDeletePair Callback with the index of the pair to delete.
 * @property showAddPairDialog State for showing the "add pair" dialog.
 */
@Suppress("SUPERTYPE_IS_EXTENSION_FUNCTION_TYPE")
internal class PairListContent(
    private val pack: WordPack,
    private val onDeletePair: (Int) -> Unit,
    private val showAddPairDialog: MutableState<Boolean>
) : @Composable AnimatedVisibilityScope.() -> Unit {

    /**
     * Runs as the content lambda of an AnimatedVisibility, which supplies the scope argument.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.2f)
            )

            // The index sent to onDeletePair is the pair's position in pack.pairs at this
            // composition, so tapping the second row sends 1.
            pack.pairs.forEachIndexed { index, pair ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // weight(1f) gives the text column the width left over after the 32 dp delete
                    // button, which keeps the button at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "Normal: ${pair.normal}",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(
                            "Imposter: ${pair.imposter}",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }

                    IconButton(
                        onClick = { onDeletePair(index) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        // The label is drawn as text at 12 sp, and the button has no content
                        // description.
                        Text("\uD83D\uDDD1\uFE0F", fontSize = 12.sp)
                    }
                }

                // Dividers appear only between rows. With 3 pairs, one follows indices 0 and 1 but
                // not 2, and with no pairs the loop never runs.
                if (index < pack.pairs.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.1f)
                    )
                }
            }

            // The placeholder shows only for an empty list, while the add button below shows in
            // both cases.
            if (pack.pairs.isEmpty()) {
                Text(
                    "No word pairs. Add some!",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Add pair button
            TextButton(
                onClick = { showAddPairDialog.value = true },
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text("+ Add Pair")
            }

            Spacer(Modifier.height(4.dp))
        }
    }
}
