/*
 * Holds two words: the normal one and its imposter counterpart.
 */
package com.garladex.data.model

data class WordPair(
    val normal: String = "",
    val imposter: String = ""
)
