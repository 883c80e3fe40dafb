/*
 * Wraps the view model's clearError call as a no-argument function object usable as a callback.
 */
package com.garladex.ui.screens.results

/** Error dismissal action. */
internal class ClearErrorAction(
    private val viewModel: ResultsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
