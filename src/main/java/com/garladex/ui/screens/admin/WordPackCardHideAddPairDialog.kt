/*
 * Closes the add-pair dialog by writing false into the shared showAddPairDialog state, with no
 * other effect.
 */
package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class WordPackCardHideAddPairDialog(
    private val showAddPairDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddPairDialog.value = false
    }
}
