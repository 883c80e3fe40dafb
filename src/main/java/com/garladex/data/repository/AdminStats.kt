/*
 * Aggregate admin counters, plus a derived decided-round total and catch percentage.
 */
package com.garladex.data.repository

data class AdminStats(
    val totalGames: Long           = 0,
    val totalPlayers: Long         = 0,
    val totalRoundsPlayed: Long    = 0,
    val totalVotes: Long           = 0,
    val impostersCaught: Long      = 0,
    val impostorsEscaped: Long     = 0,
) {
    val totalRoundsDecided get() = impostersCaught + impostorsEscaped
    /**
     * Integer percent, truncated: 2 caught of 3 decided gives 66; zero decided rounds returns 0
     * instead of dividing.
     */
    val catchRate get() = if (totalRoundsDecided > 0)
        (impostersCaught.toFloat() / totalRoundsDecided * 100).toInt()
    else 0
}
