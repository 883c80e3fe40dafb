/*
 * Binds a pack's id ahead of the two words, forwarding each add-pair request to onAddPair.
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.WordPack

internal class WordPackAddPair(
    private val onAddPair: (String, String, String) -> Unit,
    private val pack: WordPack
) : (String, String) -> Unit {
    override fun invoke(normalWord: String, imposterWord: String) {
        onAddPair(pack.id, normalWord, imposterWord)
    }
}
