package com.garladex.ui.screens.results

import com.garladex.data.model.Player

/** Orders players by score, highest first. */
internal class ScoreDescendingComparator : Comparator<Player> {
    override fun compare(a: Player, b: Player): Int {
        // The arguments are swapped to get descending order. Equal scores return 0, so a stable
        // sort keeps their input order.
        return compareValues(b.score, a.score)
    }
}
