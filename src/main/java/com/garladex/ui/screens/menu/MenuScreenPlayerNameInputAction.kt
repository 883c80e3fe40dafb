/*
 * Stores each player name edit verbatim in shared Compose state; nothing is trimmed, filtered or
 * capped here.
 */
package com.garladex.ui.screens.menu

import androidx.compose.runtime.MutableState

internal class MenuScreenPlayerNameInputAction(
    private val playerName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        playerName.value = input
    }
}
