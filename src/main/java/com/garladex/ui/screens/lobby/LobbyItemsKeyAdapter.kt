/*
 * Maps a list index to a key by applying key to the Player at that index.
 */
package com.garladex.ui.screens.lobby

import com.garladex.data.model.Player

internal class LobbyItemsKeyAdapter(
    private val items: List<Player>,
    private val key: (item: Any) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
