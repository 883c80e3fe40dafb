/*
 * Upper-cases typed room codes, then keeps at most six characters, so "ab12cd9" becomes "AB12CD".
 */
package com.garladex.ui.screens.menu

import androidx.compose.runtime.MutableState

internal class MenuScreenRoomCodeAction(
    private val roomCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        roomCode.value = input.uppercase().take(6)
    }
}
