/*
 * Callback that cancels a pending kick choice by setting the shared playerToKick state to null.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.runtime.MutableState

import com.garladex.data.model.Player

private class ClearKickSelectionAction(
    private val playerToKick: MutableState<Player?>
) : (() -> Unit) {
    override fun invoke() {
        playerToKick.value = null
    }
}
