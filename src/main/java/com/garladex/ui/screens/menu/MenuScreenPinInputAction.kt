/*
 * Writes typed PIN text into shared state, keeping only the first eight characters; shorter input
 * is stored whole.
 */
package com.garladex.ui.screens.menu

import androidx.compose.runtime.MutableState

internal class MenuScreenPinInputAction(
    private val pin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        pin.value = input.take(8)
    }
}
