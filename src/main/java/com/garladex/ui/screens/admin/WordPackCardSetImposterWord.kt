/*
 * Writes each text change into the imposterWord state, replacing its previous value entirely.
 */
package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class WordPackCardSetImposterWord(
    private val imposterWord: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        imposterWord.value = it
    }
}
