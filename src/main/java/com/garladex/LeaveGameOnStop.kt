package com.garladex

import com.garladex.data.repository.GameRepository

/**
 * onStop: izbacimo igrača iz sobe.
 */
internal suspend fun leaveGameOnStop(gameId: String, playerId: String) {
    // Uses the shared repository instance and suspends until leaving finishes.
    GameRepository.getInstance().leaveGame(gameId, playerId)
}
