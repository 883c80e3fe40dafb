/*
 * Draws one row of a lazy list of players as a card holding an avatar, the name and the score. An
 * instance is built once from the whole item list and the current player's id, then invoked per
 * index as the lazy list's item content, so the index picks the element from the list. The card
 * whose player id equals playerId gets the secondaryContainer color and the others get
 * surfaceVariant. The same id test sets the avatar's isCurrentPlayer flag.
 */
package com.garladex.ui.screens.results

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garladex.data.model.Player

/**
 * Player entry in the results list; the current player's card is highlighted.
 */
@Suppress("SUPERTYPE_IS_EXTENSION_FUNCTION_TYPE")
internal class PlayerItemContent(
    private val items: List<Any>,
    private val playerId: String,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The list must hold only Player objects, since any other element makes this cast throw
        // ClassCastException.
        val player = items[index] as Player
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (player.id == playerId)
                    MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar is a fixed 32 by 32 dp square, followed by a 10 dp gap before the
                // name.
                PlayerAvatar(
                    player = player,
                    isCurrentPlayer = player.id == playerId,
                    modifier = Modifier
                        .width(32.dp)
                        .height(32.dp),
                )

                Spacer(modifier = Modifier.width(10.dp))

                // weight(1f) gives the name column all width left over after the avatar and the
                // score, which pushes the score to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = player.name,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                // The score is shown through string interpolation of its plain value, so a score
                // of 12 appears as "12".
                Text(
                    text = "${player.score}",
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}
