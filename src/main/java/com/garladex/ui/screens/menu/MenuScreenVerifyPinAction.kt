/*
 * Sends the PIN to the view model for verification, reading the state's value when invoked, not
 * when the action was built.
 */
package com.garladex.ui.screens.menu

import androidx.compose.runtime.MutableState

internal class MenuScreenVerifyPinAction(
    private val viewModel: MenuViewModel,
    private val pin: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.verifyPin(pin.value)
    }
}
