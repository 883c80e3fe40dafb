/*
 * Dismisses the delete confirmation by setting the shared showDeleteConfirm state to false,
 * leaving the pack untouched.
 */
package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class WordPackCardDismissDelete(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
