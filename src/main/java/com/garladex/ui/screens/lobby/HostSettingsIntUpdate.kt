/*
 * Passes an Int into the third of five update slots; the others stay null.
 */
package com.garladex.ui.screens.lobby

class HostSettingsIntUpdate(
    private val onUpdate: (Int?, Int?, Int?, String?, Boolean?) -> Unit
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        onUpdate(null, null, value, null, null)
    }
}
