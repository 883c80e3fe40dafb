/*
 * Callback object whose invoke does nothing.
 */
package com.garladex.ui.screens.lobby

private object PlayerListItemDefaultAction : () -> Unit {
    override fun invoke() {}
}
