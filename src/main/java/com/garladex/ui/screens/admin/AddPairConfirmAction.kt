package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

/**
 * Confirm button action for the add-pair dialog.
 *
 * @property onAddPair Callback with (normalWord, imposterWord).
 * @property normalWord Current normal word state.
 * @property imposterWord Current imposter word state.
 * @property showAddPairDialog Dialog visibility state.
 */
internal class AddPairConfirmAction(
    private val onAddPair: (String, String) -> Unit,
    private val normalWord: MutableState<String>,
    private val imposterWord: MutableState<String>,
    private val showAddPairDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Both words are passed exactly as currently held, with no trimming or emptiness check
        // here.
        onAddPair(normalWord.value, imposterWord.value)
        // The dialog closes only after onAddPair returns, so if the callback throws, the dialog
        // stays open.
        showAddPairDialog.value = false
    }
}
