/*
 * Turns a parameterless expand tap into onToggleExpand(pack.id), letting the caller decide
 * expansion by id.
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.WordPack

internal class WordPackToggleExpand(
    private val onToggleExpand: (String) -> Unit,
    private val pack: WordPack
) : () -> Unit {
    override fun invoke() {
        onToggleExpand(pack.id)
    }
}
