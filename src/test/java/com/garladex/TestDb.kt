/*
 * Shared helper object that seeds and reads the in-memory Firestore used by every test. reset runs
 * in each test's init block, before the activity starts, and addPack and counter seed packs and
 * read admin statistics.
 */
package com.garladex

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

/** Seeds the in-memory Firestore through its API, as an admin would. */
object TestDb {
    const val PIN = "2468"
    /**
     * Looks up Firebase.firestore on each access rather than holding one instance.
     */
    val db get() = Firebase.firestore

    /** Empties what earlier tests left and stores admin/config with zero counters. */
    fun reset(): Unit = runBlocking {
        // Each game's players are deleted one by one before the game document itself.
        for (game in db.collection("games").get().await().documents) {
            for (player in game.reference.collection("players").get().await().documents) player.reference.delete().await()
            game.reference.delete().await()
        }
        for (name in listOf("wordpacks", "notifications")) {
            for (doc in db.collection(name).get().await().documents) doc.reference.delete().await()
        }
        db.document("admin/announcement").delete().await()
        db.document("admin/update").delete().await()
        val counters = listOf("totalGames", "totalPlayers", "totalRoundsPlayed", "totalVotes", "impostersCaught", "impostorsEscaped")
        // Overwrites admin/config with every counter at 0 and the known PIN, so counter checks
        // start from zero.
        db.document("admin/config").set(counters.associateWith { 0 } + ("pin" to PIN)).await()
        Unit
    }

    /**
     * Returns the new pack's generated id; each pair becomes one entry with a normal and an
     * imposter word.
     */
    fun addPack(name: String, vararg pairs: Pair<String, String>, active: Boolean = true): String = runBlocking {
        val data = mapOf(
            "name" to name,
            "isActive" to active,
            "pairs" to pairs.map { mapOf("normal" to it.first, "imposter" to it.second) },
        )
        db.collection("wordpacks").add(data).await().id
    }

    /**
     * A missing counter reads as 0.
     */
    fun counter(name: String): Long = runBlocking { db.document("admin/config").get().await().getLong(name) ?: 0 }
}

/** Waits up to 5 s for a node showing [text]. */
fun ComposeTestRule.waitFor(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
