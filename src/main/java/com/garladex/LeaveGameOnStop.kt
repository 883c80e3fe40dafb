package com.garladex

import com.garladex.data.repository.GameRepository

/**
 * onStop: izbacimo igrača iz sobe.
 */
internal suspend fun leaveGameOnStop(gId: String, pId: String) {
    // Uses the shared repository instance and suspends until leaving finishes.
    GameRepository.getInstance().leaveGame(gId, pId)
}
