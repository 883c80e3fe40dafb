/*
 * Adapts a Boolean callback into the five-argument settings update, filling only the last slot.
 */
package com.garladex.ui.screens.lobby

class HostSettingsBoolUpdate(
    private val onUpdate: (Int?, Int?, Int?, String?, Boolean?) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onUpdate(null, null, null, null, value)
    }
}
