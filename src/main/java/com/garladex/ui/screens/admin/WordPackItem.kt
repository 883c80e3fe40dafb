/*
 * Renders one word pack as a lazy-list item by calling WordPackCard with callbacks that are
 * wrapper objects binding this pack's id to the screen-wide handlers. The card is expanded only
 * when expandedPackId equals pack.id, so a null expandedPackId leaves every card collapsed.
 */
package com.garladex.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.garladex.data.model.WordPack

internal class WordPackItem(
    private val pack: WordPack,
    private val expandedPackId: String?,
    private val onToggleExpand: (String) -> Unit,
    private val onToggleActive: (String, Boolean) -> Unit,
    private val onDeletePack: (String) -> Unit,
    private val onAddPair: (String, String, String) -> Unit,
    private val onDeletePair: (String, Int) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Nothing this item depends on has changed: reuse the previous composition
        if ((changed and 0x51) == 16 && composer.skipping) {
            // Closes the current group without emitting the card again, keeping its earlier
            // output.
            composer.skipToGroupEnd()
            return
        }
        // Reached when the skip test fails; a fresh wrapper per callback is created on every such
        // pass, each holding the same pack.
        WordPackCard(
            pack = pack,
            isExpanded = expandedPackId == pack.id,
            onToggleExpand = WordPackToggleExpand(
                onToggleExpand = onToggleExpand,
                pack = pack
            ),
            onToggleActive = WordPackToggleActive(
                onToggleActive = onToggleActive,
                pack = pack
            ),
            onDeletePack = WordPackDelete(
                onDeletePack = onDeletePack,
                pack = pack
            ),
            onAddPair = WordPackAddPair(
                onAddPair = onAddPair,
                pack = pack
            ),
            onDeletePair = WordPackDeletePair(
                onDeletePair = onDeletePair,
                pack = pack
            ),
            composer = composer,
            8
        )
    }
}
