/*
 * Groups word pairs under a named pack that can be marked active or inactive.
 */
package com.garladex.data.model

data class WordPack(
    val id: String = "",
    val name: String = "",
    val isActive: Boolean = true,
    val pairs: List<WordPair> = emptyList()
)
