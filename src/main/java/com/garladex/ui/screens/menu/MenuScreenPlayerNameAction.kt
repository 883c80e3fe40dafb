/*
 * Text-change callback that copies input into the player name state as typed, with no trimming or
 * length limit.
 */
package com.garladex.ui.screens.menu

import androidx.compose.runtime.MutableState

internal class MenuScreenPlayerNameAction(
    private val playerName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        playerName.value = input
    }
}
