/*
 * Gesture callback that ignores the pointer offset it receives and asks the menu view model to
 * show the PIN dialog.
 */
package com.garladex.ui.screens.menu

import androidx.compose.ui.geometry.Offset

internal class MenuScreenShowPinDialogAction(
    private val viewModel: MenuViewModel,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        viewModel.showPinDialog()
    }
}
