/*
 * Clears the shared showLeaveConfirm state, so any Compose readers of it recompose.
 */
package com.garladex.ui.screens.lobby

import androidx.compose.runtime.MutableState

class LeaveConfirmDismiss(
    private val showLeaveConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLeaveConfirm.value = false
    }
}
