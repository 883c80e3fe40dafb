/*
 * Turns a per-item contentType function into an index-based one by looking up the Player in items.
 */
package com.garladex.ui.screens.lobby

import com.garladex.data.model.Player

internal class LobbyItemsContentTypeAdapter(
    private val items: List<Player>,
    private val contentType: (item: Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
