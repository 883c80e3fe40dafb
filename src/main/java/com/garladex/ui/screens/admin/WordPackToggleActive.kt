/*
 * Forwards each Boolean active-state change to onToggleActive together with this pack's id.
 */
package com.garladex.ui.screens.admin

import com.garladex.data.model.WordPack

internal class WordPackToggleActive(
    private val onToggleActive: (String, Boolean) -> Unit,
    private val pack: WordPack
) : (Boolean) -> Unit {
    override fun invoke(isActive: Boolean) {
        onToggleActive(pack.id, isActive)
    }
}
