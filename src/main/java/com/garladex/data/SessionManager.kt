package com.garladex.data

/**
 * Which lobby this device's player sits in, so MainActivity.onStop can remove a player who leaves
 * the app from the lobby. Once the game has started, leaving the app no longer removes anyone.
 */
object SessionManager {
    @Volatile var inLobby: Boolean = false
        private set
    @Volatile var gameId: String = ""
        private set
    @Volatile var playerId: String = ""
        private set

    fun enterLobby(gameId: String, playerId: String) {
        this.gameId = gameId
        this.playerId = playerId
        inLobby = true
    }

    fun gameStarted() { inLobby = false }

    fun exitLobby() {
        inLobby = false
        gameId = ""
        playerId = ""
    }
}
