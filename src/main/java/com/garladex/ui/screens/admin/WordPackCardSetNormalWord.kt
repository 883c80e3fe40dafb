/*
 * Stores each incoming text value into the normalWord state, overwriting whatever was there.
 */
package com.garladex.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class WordPackCardSetNormalWord(
    private val normalWord: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        normalWord.value = it
    }
}
