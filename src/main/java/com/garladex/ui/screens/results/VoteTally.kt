/*
 * Pairs a voted-for player with their vote count and voter names.
 */
package com.garladex.ui.screens.results

import com.garladex.data.model.Player

data class VoteTally(
    val targetPlayer: Player,
    val voteCount: Int,
    val voterNames: List<String>,
)
