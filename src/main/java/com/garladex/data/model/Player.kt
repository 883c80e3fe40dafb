/*
 * Holds one player's name, host flag, score, assigned word, join time and readiness, each with a
 * default.
 */
package com.garladex.data.model

import com.google.firebase.Timestamp

data class Player(
    val id: String = "",
    val name: String = "",
    val isHost: Boolean = false,
    val score: Int = 0,
    val word: String = "",
    val joinedAt: Timestamp = Timestamp.now(),
    val isReady: Boolean = false
)
