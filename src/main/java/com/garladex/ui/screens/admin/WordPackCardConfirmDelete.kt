/*
 * Runs onDeletePack, then clears the shared confirm flag.
 */
package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class WordPackCardConfirmDelete(
    private val onDeletePack: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onDeletePack()
        // Reached only if onDeletePack returns normally.
        showDeleteConfirm.value = false
    }
}
