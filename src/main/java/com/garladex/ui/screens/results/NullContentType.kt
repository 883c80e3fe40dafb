package com.garladex.ui.screens.results

// Default content type for lazy list items: every item maps to null.
internal object NullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items under one content type, so any item's
     * composition can be reused for any other.
     */
    override fun invoke(item: Any?): Any? = null
}
