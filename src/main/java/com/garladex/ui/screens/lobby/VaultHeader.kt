/*
 * Draws the common screen title that the admin and discussion screens import from the lobby
 * package: centred capital letters above a faint gold rule.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garladex.ui.theme.Gold

/** Screen header: the title in gold capitals over a thin gold rule. */
@Composable
fun VaultHeader(title: String) {
    // statusBarsPadding comes first, so the 24dp top padding starts below the status bar and the
    // title never sits under it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 24.dp, bottom = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // uppercase() ignores the device locale, so titles read the same in every language
        // setting; wide letter spacing sets the header apart from body text.
        Text(
            text = title.uppercase(),
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = 4.sp,
            ),
            color = Gold,
        )
        // The rule sits 12dp under the title and spans the full width, at 30% gold so it stays
        // subtle.
        HorizontalDivider(
            modifier = Modifier.padding(top = 12.dp),
            color = Gold.copy(alpha = 0.3f),
        )
    }
}
