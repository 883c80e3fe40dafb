/*
 * Binds a pack's id to a no-argument callback, so invoking it calls onDeletePack(pack.id).
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.WordPack

internal class WordPackDelete(
    private val onDeletePack: (String) -> Unit,
    private val pack: WordPack
) : () -> Unit {
    override fun invoke() {
        onDeletePack(pack.id)
    }
}
