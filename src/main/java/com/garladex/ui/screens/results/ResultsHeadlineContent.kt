/*
 * Renders the round's result headline: a full-width, padded, centered column holding one line of
 * text whose wording and color both follow the imposterCaught flag in the results state.
 */
package com.garladex.ui.screens.results

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun ResultsHeadlineContent(
    scope: ColumnScope,
    uiState: State<ResultsUiState>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading uiState.value here, during composition, means a change to imposterCaught
        // recomposes this block and swaps the wording.
        val headline = if (uiState.value.imposterCaught) {
            "Imposter Caught!"
        } else {
            "Imposter Escaped!"
        }
        Text(
            text = headline,
            style = MaterialTheme.typography.headlineMedium,
            color = if (uiState.value.imposterCaught) {
                // The color tests the same flag as the headline, so a caught result always gets
                // onPrimaryContainer.
                MaterialTheme.colorScheme.onPrimaryContainer
            } else {
                // An escaped result always gets onErrorContainer, so wording and color never
                // disagree.
                MaterialTheme.colorScheme.onErrorContainer
            },
            textAlign = TextAlign.Center,
        )
    }
}
