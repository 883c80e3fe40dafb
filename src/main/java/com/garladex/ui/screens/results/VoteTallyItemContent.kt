/*
 * Draws one vote-tally row of a lazy list as a card with the voted-for player's name and their
 * vote count. As with the player rows, it is built from the full item list and invoked per index,
 * and each element must be a VoteTally. It compares the tally's target with the game's imposter id
 * read from uiState. A match tints the card and adds an imposter label under the name.
 */
package com.garladex.ui.screens.results

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garladex.R

/**
 * Vote tally entry; the imposter's card is tinted with the error container color.
 */
@Suppress("SUPERTYPE_IS_EXTENSION_FUNCTION_TYPE")
internal class VoteTallyItemContent(
    private val items: List<Any>,
    private val uiState: State<ResultsUiState>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val tally = items[index] as VoteTally
        // Reading uiState.value during composition makes this item recompose when the state
        // changes. With no gameState the right side is null, so a non-null id gives false.
        val isImposter = tally.targetPlayer.id == uiState.value.gameState?.imposterId
        // errorContainer at alpha 0.5 gives a softer highlight; other rows use surfaceVariant, as
        // the player rows do.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isImposter)
                    MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)
                else
                    MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the name column take the spare width, so the vote count sits at
                // the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = tally.targetPlayer.name,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (isImposter) {
                        // The label text comes from the R.string.imposter resource.
                        Text(
                            text = stringResource(R.string.imposter),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                Text(
                    text = "${tally.voteCount}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
