package com.garladex.data.model

import com.google.firebase.Timestamp

/**
 * Every field has a default, so a no-argument constructor exists; createdAt takes the time of
 * construction unless one is given.
 */
data class GameState(
    val id: String = "",
    val hostId: String = "",
    val status: GameStatus = GameStatus.LOBBY,
    val currentRound: Int = 1,
    val totalRounds: Int = 3,
    val imposterId: String = "",          // primary imposter
    val imposterIds: List<String> = emptyList(), // all imposters
    val numImposters: Int = 1,            // how many imposters to assign
    val timerSeconds: Int = 60,
    val showImposterHint: Boolean = false,
    val votes: Map<String, String> = emptyMap(),
    val selectedPackId: String = "",
    val timerStartedAt: Timestamp? = null,
    val createdAt: Timestamp = Timestamp.now(),
    val forcedImposterId: String = "" // force this player to be the imposter
)
