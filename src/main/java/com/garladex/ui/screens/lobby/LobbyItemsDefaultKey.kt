package com.garladex.ui.screens.lobby

// Default lazy-list lambda: yields null for every item.
private object LobbyItemsDefaultKey : (Any?) -> Any? {
    /**
     * Null for every item, so no item gets a distinct value.
     */
    override fun invoke(item: Any?): Any? =
        null
}
