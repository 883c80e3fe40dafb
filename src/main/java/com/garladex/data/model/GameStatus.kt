/*
 * Lists the game phases and parses stored status text back into one of them.
 */
package com.garladex.data.model

enum class GameStatus {
    LOBBY, WORD_REVEAL, DISCUSSION, VOTING, RESULTS;

    companion object {
        fun fromString(value: String): GameStatus {
            // Case is ignored, so "voting" gives VOTING; unknown or empty text falls back to
            // LOBBY.
            return when(value.uppercase()) {
                "LOBBY" -> LOBBY
                "WORD_REVEAL" -> WORD_REVEAL
                "DISCUSSION" -> DISCUSSION
                "VOTING" -> VOTING
                "RESULTS" -> RESULTS
                else -> LOBBY
            }
        }
    }
}
