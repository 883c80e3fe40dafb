/*
 * Exposes the menu view model's clearError as a no-argument callback for the screen.
 */
package com.garladex.ui.screens.menu

internal class MenuScreenClearErrorAction(
    private val viewModel: MenuViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
