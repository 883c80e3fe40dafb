/*
 * Navigation route patterns with path placeholders, plus builders that substitute concrete ids
 * into the matching pattern.
 */
package com.garladex.ui.navigation

object Routes {
    const val MENU       = "menu"
    const val ADMIN      = "admin"
    /**
     * Per-game routes carry both ids as path segments, gameId first; each builder below keeps that
     * same order.
     */
    const val LOBBY      = "lobby/{gameId}/{playerId}"
    const val WORD       = "word/{gameId}/{playerId}"
    const val DISCUSSION = "discussion/{gameId}/{playerId}"
    const val VOTE       = "vote/{gameId}/{playerId}"
    const val RESULTS    = "results/{gameId}/{playerId}"

    /**
     * For example, lobby("g1", "p2") yields "lobby/g1/p2", which fills LOBBY's two placeholders.
     */
    fun lobby(gameId: String, playerId: String)       = "lobby/$gameId/$playerId"
    fun word(gameId: String, playerId: String)        = "word/$gameId/$playerId"
    fun discussion(gameId: String, playerId: String)  = "discussion/$gameId/$playerId"
    fun vote(gameId: String, playerId: String)        = "vote/$gameId/$playerId"
    fun results(gameId: String, playerId: String)     = "results/$gameId/$playerId"
}
