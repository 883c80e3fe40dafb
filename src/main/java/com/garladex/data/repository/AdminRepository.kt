/*
 * Reads and writes the Firestore documents behind the admin tools: live stats and the PIN in
 * admin/config, the in-app announcement in admin/announcement, queued pushes in the notifications
 * collection, and game overrides under games/{roomCode}. Each suspend call awaits its task and
 * catches every exception, turning it into a Result failure, null or false, so callers never see a
 * throw. The stats flow instead ends with the listener's error. One instance is shared through
 * getInstance.
 */
package com.garladex.data.repository

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The private constructor means instances come only from getInstance.
 */
class AdminRepository private constructor() {

    private val db = Firebase.firestore

    // ---- Stats ----

    fun getStats(): Flow<AdminStats> = callbackFlow {
        // Each snapshot of admin/config becomes a fresh AdminStats, with any missing counter read
        // as 0.
        val listener = db.document("admin/config")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // A listener error ends the flow with that error, so the collector sees an
                    // exception and no more values; nothing here retries.
                    close(error)
                    return@addSnapshotListener
                }
                // A snapshot that is null with no error sends nothing.
                if (snapshot != null) {
                    // trySend does not suspend inside the callback; its result is ignored, so a
                    // value that cannot be buffered is dropped.
                    trySend(
                        AdminStats(
                            totalGames = snapshot.getLong("totalGames") ?: 0,
                            totalPlayers = snapshot.getLong("totalPlayers") ?: 0,
                            totalRoundsPlayed = snapshot.getLong("totalRoundsPlayed") ?: 0,
                            totalVotes = snapshot.getLong("totalVotes") ?: 0,
                            impostersCaught = snapshot.getLong("impostersCaught") ?: 0,
                            impostorsEscaped = snapshot.getLong("impostorsEscaped") ?: 0
                        )
                    )
                }
            }
        // Suspends until the collector cancels, then removes the listener so Firestore stops
        // pushing updates.
        awaitClose { listener.remove() }
    }

    // ---- Access ----

    suspend fun verifyPin(pin: String): Boolean {
        // Any read failure yields false, the same as a wrong PIN.
        return try {
            val stored = db.document("admin/config").get().await().getString("pin")
            // A missing or empty stored pin rejects everything: with stored "" and pin "" the
            // first test already gives false.
            !stored.isNullOrEmpty() && stored == pin
        } catch (e: Exception) {
            false
        }
    }

    // ---- Announcements ----

    suspend fun sendAnnouncement(title: String, message: String): Result<Unit> {
        return try {
            // set replaces the whole document, so only the latest announcement is kept; sentAt is
            // this device's clock in milliseconds.
            db.document("admin/announcement").set(
                mapOf("title" to title, "message" to message, "sentAt" to System.currentTimeMillis())
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Gives null when no announcement was ever sent or the read fails; missing fields become "" or
     * 0.
     */
    suspend fun fetchAnnouncement(): Announcement? {
        return try {
            val doc = db.document("admin/announcement").get().await()
            if (!doc.exists()) return null
            Announcement(
                title = doc.getString("title") ?: "",
                message = doc.getString("message") ?: "",
                sentAt = doc.getLong("sentAt") ?: 0
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Queues the push; the messaging service delivers what lands in "notifications".
     */
    suspend fun sendPushNotification(title: String, message: String): Result<Unit> {
        return try {
            // add creates a new document with its own id on every call, so each push is a separate
            // entry, unlike the overwritten announcement.
            db.collection("notifications").add(
                mapOf("title" to title, "message" to message, "sentAt" to System.currentTimeMillis())
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Game Control ----

    suspend fun forceNextImposter(roomCode: String, playerId: String): Result<Unit> {
        return try {
            // update fails when games/{roomCode} does not exist, and that comes back as a failure
            // rather than creating the game.
            db.collection("games").document(roomCode).update("forcedImposterId", playerId).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Clearing writes an empty string into forcedImposterId rather than deleting the field.
     */
    suspend fun clearForcedImposter(roomCode: String): Result<Unit> = forceNextImposter(roomCode, "")

    /**
     * Gives every player the current imposter's word and lists all player ids in imposterIds, so
     * every player becomes an imposter for the round.
     */
    suspend fun makeEveryoneImposter(roomCode: String): Result<Unit> {
        return try {
            val gameRef = db.collection("games").document(roomCode)
            // A missing imposterId becomes "", which matches no player id, so the find below fails
            // and the method returns a failure.
            val imposterId = gameRef.get().await().getString("imposterId") ?: ""
            val players = gameRef.collection("players").get().await().documents
            // Fails without writing anything when the imposter is not among the players or has no
            // word yet.
            val imposterWord = players.find { it.id == imposterId }?.getString("word")
                ?: return Result.failure(Exception("No imposter word in this round yet"))

            // The batch commits all word updates and the imposterIds list together, so either
            // every write lands or none does.
            val batch = db.batch()
            for (doc in players) {
                batch.update(doc.reference, "word", imposterWord)
            }
            // The list holds every player's id, the original imposter included.
            batch.update(gameRef, "imposterIds", players.map { it.id })
            batch.commit().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object {
        @Volatile
        private var instance: AdminRepository? = null

        fun getInstance(): AdminRepository {
            return instance ?: synchronized(this) {
                instance ?: AdminRepository().also { instance = it }
            }
        }
    }
}
