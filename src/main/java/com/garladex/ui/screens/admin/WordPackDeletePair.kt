/*
 * Prefixes the pack's id to a pair index and forwards both to onDeletePair; the index is passed
 * through unchecked.
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.WordPack

internal class WordPackDeletePair(
    private val onDeletePair: (String, Int) -> Unit,
    private val pack: WordPack
) : (Int) -> Unit {
    override fun invoke(pairIndex: Int) {
        onDeletePair(pack.id, pairIndex)
    }
}
