/*
 * Stores and updates the shared state of a multiplayer word game in Firestore, where most players
 * get one word and one or more imposters get a different one. Each game is a document under
 * "games" keyed by a six-letter code, and its players live in a "players" subcollection.
 * createGame and joinGame build those documents. observeGame and observePlayers turn snapshot
 * listeners into Flows. startGame, advanceToDiscussion, advanceToVoting, checkAndAdvanceToResults
 * and nextRound write the "status" field. None of these reads the current status before writing,
 * so callers must invoke them in the intended order. Several methods also increment counters on
 * the shared "admin/config" document.
 */
package com.garladex.data.repository

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.garladex.data.model.GameState
import com.garladex.data.model.GameStatus
import com.garladex.data.model.Player
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * The constructor is private, so callers get the one shared instance through getInstance.
 */
class GameRepository private constructor() {

    /**
     * This single Firestore handle serves every read, write and listener below.
     */
    private val db = Firebase.firestore

    // ---- Lobby ----

    suspend fun createGame(playerName: String): Result<Pair<String, String>> {
        // Any exception from a write below becomes Result.failure, and the caller receives the
        // pair (room code, host player id) only when every write succeeded.
        return try {
            val gameCode = generateRoomCode()
            val gameRef = db.collection("games").document(gameCode)
            // document() with no path only makes a local reference with a random auto-ID and
            // writes nothing, so this is just a way to mint a unique player id.
            val hostPlayerId = db.collection("games").document().id // generate a player id

            // These starting values match the defaults observeGame and startGame use for missing
            // fields: round 1 of 3, one imposter and 60 seconds.
            val gameData = hashMapOf(
                "hostId" to hostPlayerId,
                "status" to "LOBBY",
                "currentRound" to 1,
                "totalRounds" to 3,
                "imposterId" to "",
                "imposterIds" to emptyList<String>(),
                "numImposters" to 1,
                "timerSeconds" to 60,
                "showImposterHint" to false,
                "votes" to emptyMap<String, String>(),
                "selectedPackId" to "",
                "createdAt" to Timestamp.now()
            )
            // set writes the full document, replacing any fields already stored under this code.
            gameRef.set(gameData).await()

            // Add the host as a player
            val hostData = hashMapOf(
                "name" to playerName.trim(),
                "isHost" to true,
                "score" to 0,
                "word" to "",
                "joinedAt" to Timestamp.now()
            )
            // The host's player document id equals hostId in the game document, which lets clients
            // match the two.
            gameRef.collection("players").document(hostPlayerId).set(hostData).await()

            // update requires admin/config to exist. If it throws, the game and host are already
            // written but the caller still receives a failure.
            db.document("admin/config").update("totalPlayers", FieldValue.increment(1)).await()

            Result.success(Pair(gameCode, hostPlayerId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the uppercased code and the new player id, or a failure with a readable message when
     * the room is missing, not in the lobby or the name is taken.
     */
    suspend fun joinGame(code: String, playerName: String): Result<Pair<String, String>> {
        return try {
            // Uppercasing lets a player type "abcxyz" and still reach the room "ABCXYZ", because
            // generateRoomCode only produces capitals.
            val gameRef = db.collection("games").document(code.uppercase())
            val snapshot = gameRef.get().await()

            if (!snapshot.exists()) {
                return Result.failure(Exception("Room not found"))
            }

            val status = snapshot.getString("status")
            // A missing status reads as null, which also fails this test, so only games explicitly
            // in LOBBY accept new players.
            if (status != "LOBBY") {
                return Result.failure(Exception("Game already in progress"))
            }

            // Check for duplicate names among existing players
            val existingPlayers = gameRef.collection("players").get().await()
            // Names are compared after trimming and ignoring case, so " bob " is rejected when
            // "Bob" is already in the room.
            val nameTaken = existingPlayers.documents.any { doc ->
                doc.getString("name")?.equals(playerName.trim(), ignoreCase = true) == true
            }
            if (nameTaken) {
                return Result.failure(Exception("Name \"${playerName.trim()}\" is already taken"))
            }

            // Generate a unique player ID
            val playerId = db.collection("games").document().id

            val playerData = hashMapOf(
                "name" to playerName.trim(),
                "isHost" to false,
                "score" to 0,
                "word" to "",
                "joinedAt" to Timestamp.now()
            )
            gameRef.collection("players").document(playerId).set(playerData).await()

            db.document("admin/config").update("totalPlayers", FieldValue.increment(1)).await()

            // The code is returned uppercased so the caller's later calls use the exact document
            // id.
            Result.success(Pair(code.uppercase(), playerId))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Real-time Observation ----

    fun observeGame(gameId: String): Flow<GameState> = callbackFlow {
        // The listener fires once with the current document and again after every change to it.
        val listener = db.collection("games").document(gameId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Closing with the error ends the Flow with that exception, so collectors must
                    // handle it or stop observing.
                    close(error)
                    return@addSnapshotListener
                }
                // When the document is deleted or missing, nothing is emitted and collectors keep
                // the last state they saw.
                if (snapshot != null && snapshot.exists()) {
                    val data = snapshot.data
                    // as? gives null when the field is absent or not a map, which falls back to an
                    // empty map. The element types themselves are not checked at runtime.
                    @Suppress("UNCHECKED_CAST")
                    val votesMap = (data?.get("votes") as? Map<String, String>) ?: emptyMap()
                    @Suppress("UNCHECKED_CAST")
                    val imposterIds = (data?.get("imposterIds") as? List<String>) ?: emptyList()

                    // Every field has a fallback, so a partly written document still yields a
                    // GameState. timerStartedAt alone stays null when unset.
                    val gameState = GameState(
                        id = snapshot.id,
                        hostId = snapshot.getString("hostId") ?: "",
                        status = GameStatus.fromString(snapshot.getString("status") ?: "LOBBY"),
                        currentRound = (snapshot.getLong("currentRound") ?: 1).toInt(),
                        totalRounds = (snapshot.getLong("totalRounds") ?: 3).toInt(),
                        imposterId = snapshot.getString("imposterId") ?: "",
                        imposterIds = imposterIds,
                        numImposters = (snapshot.getLong("numImposters") ?: 1).toInt(),
                        timerSeconds = (snapshot.getLong("timerSeconds") ?: 60).toInt(),
                        showImposterHint = snapshot.getBoolean("showImposterHint") ?: false,
                        votes = votesMap,
                        selectedPackId = snapshot.getString("selectedPackId") ?: "",
                        timerStartedAt = snapshot.getTimestamp("timerStartedAt"),
                        createdAt = snapshot.getTimestamp("createdAt") ?: Timestamp.now(),
                        forcedImposterId = snapshot.getString("forcedImposterId") ?: ""
                    )
                    // trySend does not suspend, and its result is ignored, so an update that does
                    // not fit the channel buffer is dropped.
                    trySend(gameState)
                }
            }
        // When the collector cancels, the Firestore listener is removed so it stops firing.
        awaitClose { listener.remove() }
    }

    /**
     * Each change emits the whole current list of players, including an empty list once everyone
     * has left.
     */
    fun observePlayers(gameId: String): Flow<List<Player>> = callbackFlow {
        val listener = db.collection("games").document(gameId).collection("players")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    val players = snapshot.documents.map { doc ->
                        Player(
                            id = doc.id,
                            name = doc.getString("name") ?: "",
                            isHost = doc.getBoolean("isHost") ?: false,
                            score = (doc.getLong("score") ?: 0).toInt(),
                            word = doc.getString("word") ?: "",
                            joinedAt = doc.getTimestamp("joinedAt") ?: Timestamp.now(),
                            isReady = doc.getBoolean("isReady") ?: false
                        )
                    }
                    trySend(players)
                }
            }
        awaitClose { listener.remove() }
    }

    // ---- Game Settings ----

    suspend fun updateSettings(
        gameId: String,
        timerSeconds: Int,
        totalRounds: Int,
        numImposters: Int,
        selectedPackId: String,
        showImposterHint: Boolean
    ): Result<Unit> {
        return try {
            // update touches only these five fields and fails if the game document does not exist.
            // Values are not range-checked here, and startGame later clamps numImposters.
            db.collection("games").document(gameId).update(
                mapOf(
                    "timerSeconds" to timerSeconds,
                    "totalRounds" to totalRounds,
                    "numImposters" to numImposters,
                    "selectedPackId" to selectedPackId,
                    "showImposterHint" to showImposterHint
                )
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Game Flow ----

    suspend fun startGame(gameId: String): Result<Unit> {
        // Reads the settings first, then picks a word pair and imposters, and writes all player
        // words and the new game state in one batch.
        return try {
            val wordRepo = WordRepository.getInstance()
            val snapshot = db.collection("games").document(gameId).get().await()
            val selectedPackId = snapshot.getString("selectedPackId") ?: ""
            val numImposters = (snapshot.getLong("numImposters") ?: 1).toInt()
            val showHint = snapshot.getBoolean("showImposterHint") ?: false

            val packsResult = wordRepo.getActivePacks()
            if (packsResult.isFailure) {
                return Result.failure(packsResult.exceptionOrNull() ?: Exception("Failed to load word packs"))
            }
            val packs = packsResult.getOrThrow()
            if (packs.isEmpty()) {
                return Result.failure(Exception("No active word packs. Add some in Admin."))
            }

            // Use selected pack if set, otherwise random
            val pack = if (selectedPackId.isNotBlank()) {
                // If the chosen pack is no longer among the active packs, a random active pack is
                // used instead.
                packs.find { it.id == selectedPackId } ?: packs.random()
            } else {
                packs.random()
            }

            if (pack.pairs.isEmpty()) {
                return Result.failure(Exception("Selected word pack has no word pairs"))
            }
            val wordPair = pack.pairs.random()

            val playersSnapshot = db.collection("games").document(gameId)
                .collection("players").get().await()
            val players = playersSnapshot.documents

            // At least three players are needed, so that there is always one or more non-imposters
            // even with several imposters.
            if (players.size < 3) {
                return Result.failure(Exception("Need at least 3 players to start"))
            }

            // The count is clamped so there is always at least one imposter and one regular
            // player. With 5 players, a setting of 7 becomes 4 and a setting of 0 becomes 1.
            val imposterCount = numImposters.coerceIn(1, players.size - 1)

            // Check for forced imposter
            val forcedId = snapshot.getString("forcedImposterId") ?: ""
            val imposterPlayers: List<DocumentSnapshot>
            // A forced player who is still in the room is always an imposter. With imposterCount
            // 3, the forced player plus 2 shuffled others are chosen.
            if (forcedId.isNotBlank()) {
                val forced = players.find { it.id == forcedId }
                if (forced != null) {
                    val others = players.filter { it.id != forcedId }
                    val extras = others.shuffled().take(imposterCount - 1)
                    imposterPlayers = listOf(forced) + extras
                } else {
                    imposterPlayers = players.shuffled().take(imposterCount)
                }
            } else {
                imposterPlayers = players.shuffled().take(imposterCount)
            }
            val imposterIds = imposterPlayers.map { it.id }
            // imposterIds is never empty after the clamp. When a forced imposter exists, it is
            // always first.
            val imposterId = imposterIds.first()

            // Use a batch write for atomicity — all players get words at once
            val batch = db.batch()
            for (doc in players) {
                val isImposter = doc.id in imposterIds
                // With the hint on, an imposter whose word is "Cat" against the normal word "Dog"
                // sees "Cat (hint: Dog)".
                val word = if (isImposter && showHint) {
                    "${wordPair.imposter} (hint: ${wordPair.normal})"
                } else if (isImposter) {
                    wordPair.imposter
                } else {
                    wordPair.normal
                }
                // Resetting isReady makes every player confirm the new word again through
                // setPlayerReady.
                batch.update(doc.reference, mapOf("word" to word, "isReady" to false))
            }

            val gameRef = db.collection("games").document(gameId)
            // This stores the pack actually used, so nextRound reuses it even if a random fallback
            // was picked. It also clears the votes, the timer and the one-shot forced imposter.
            batch.update(
                gameRef,
                mapOf(
                    "imposterId" to imposterId,
                    "imposterIds" to imposterIds,
                    "selectedPackId" to pack.id,
                    "status" to "WORD_REVEAL",
                    "votes" to emptyMap<String, String>(),
                    "timerStartedAt" to null,
                    "forcedImposterId" to ""
                )
            )
            // Nothing is written unless the whole batch commits, so players never see a mix of old
            // and new words.
            batch.commit().await()

            // A failure here returns Result.failure even though the game has already moved to
            // WORD_REVEAL.
            db.document("admin/config").update("totalGames", FieldValue.increment(1)).await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The dotted path updates one entry of the votes map, so voting again replaces that voter's
     * earlier choice. Player ids come from alphanumeric auto-IDs, so the path addresses exactly
     * one key.
     */
    suspend fun submitVote(gameId: String, voterId: String, targetId: String): Result<Unit> {
        return try {
            val gameRef = db.collection("games").document(gameId)
            gameRef.update("votes.$voterId", targetId).await()

            db.document("admin/config").update("totalVotes", FieldValue.increment(1)).await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Moves the game to RESULTS once there are at least as many votes as player documents. With 4
     * players, 3 votes change nothing, while 4 votes switch the status.
     */
    suspend fun checkAndAdvanceToResults(gameId: String): Result<Unit> {
        return try {
            val snapshot = db.collection("games").document(gameId).get().await()
            @Suppress("UNCHECKED_CAST")
            val votes = (snapshot.get("votes") as? Map<String, String>) ?: emptyMap()
            val playersSnapshot = db.collection("games").document(gameId)
                .collection("players").get().await()
            // Votes cast by players later removed through leaveGame stay in the map and still
            // count toward this threshold.
            val totalPlayers = playersSnapshot.size()

            if (votes.size >= totalPlayers) {
                db.collection("games").document(gameId)
                    .update("status", "RESULTS").await()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the status changes. Votes and the timer keep whatever values they already have.
     */
    suspend fun advanceToVoting(gameId: String): Result<Unit> {
        return try {
            db.collection("games").document(gameId)
                .update("status", "VOTING").await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Scores go to the players listed in playerIds. If the imposter was caught, each non-imposter
     * gains 1. Otherwise each imposter gains 2, and nobody else changes.
     */
    suspend fun updateScores(
        gameId: String,
        imposterIds: List<String>,
        imposterCaught: Boolean,
        playerIds: List<String>
    ): Result<Unit> {
        return try {
            val batch = db.batch()

            for (playerId in playerIds) {
                val playerRef = db.collection("games").document(gameId)
                    .collection("players").document(playerId)

                // Imposters get nothing when caught, and regular players get nothing when the
                // imposter escapes. Ids in imposterIds but not in playerIds are never touched.
                if (imposterCaught && playerId !in imposterIds) {
                    batch.update(playerRef, "score", FieldValue.increment(1))
                } else if (!imposterCaught && playerId in imposterIds) {
                    batch.update(playerRef, "score", FieldValue.increment(2))
                }
            }

            // The score increments commit together, so a failure leaves every score unchanged.
            batch.commit().await()

            // These counter names are written to admin/config exactly as spelled, so any reader of
            // these counters must use the same keys.
            val fieldToIncrement = if (imposterCaught) "impostersCaught" else "impostorsEscaped"
            db.document("admin/config").update(
                "totalRoundsPlayed", FieldValue.increment(1),
                fieldToIncrement, FieldValue.increment(1)
            ).await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Either ends the game or deals a new round like startGame does, but it keeps the stored
     * selectedPackId and increments currentRound.
     */
    suspend fun nextRound(gameId: String): Result<Unit> {
        return try {
            val wordRepo = WordRepository.getInstance()
            val snapshot = db.collection("games").document(gameId).get().await()
            val currentRound = (snapshot.getLong("currentRound") ?: 1).toInt()
            val totalRounds = (snapshot.getLong("totalRounds") ?: 3).toInt()
            val numImposters = (snapshot.getLong("numImposters") ?: 1).toInt()
            val selectedPackId = snapshot.getString("selectedPackId") ?: ""
            val showHint = snapshot.getBoolean("showImposterHint") ?: false

            // With currentRound 3 and totalRounds 3, the game goes straight to RESULTS and no new
            // words are dealt.
            if (currentRound >= totalRounds) {
                db.collection("games").document(gameId)
                    .update("status", "RESULTS").await()
                return Result.success(Unit)
            }

            val packsResult = wordRepo.getActivePacks()
            if (packsResult.isFailure) {
                return Result.failure(packsResult.exceptionOrNull() ?: Exception("Failed to load word packs"))
            }
            val packs = packsResult.getOrThrow()
            if (packs.isEmpty()) {
                return Result.failure(Exception("No active word packs available"))
            }

            val pack = if (selectedPackId.isNotBlank()) {
                packs.find { it.id == selectedPackId } ?: packs.random()
            } else {
                packs.random()
            }

            if (pack.pairs.isEmpty()) {
                return Result.failure(Exception("Selected word pack has no word pairs"))
            }
            val wordPair = pack.pairs.random()

            val playersSnapshot = db.collection("games").document(gameId)
                .collection("players").get().await()
            val players = playersSnapshot.documents

            // This check allows two players, unlike startGame's minimum of three. The clamp below
            // then gives exactly one imposter.
            if (players.size < 2) {
                return Result.failure(Exception("Need at least 2 players for another round"))
            }

            val imposterCount = numImposters.coerceIn(1, players.size - 1)

            // Check for forced imposter
            val forcedId = snapshot.getString("forcedImposterId") ?: ""
            val imposterPlayers: List<DocumentSnapshot>
            if (forcedId.isNotBlank()) {
                val forced = players.find { it.id == forcedId }
                if (forced != null) {
                    val others = players.filter { it.id != forcedId }
                    val extras = others.shuffled().take(imposterCount - 1)
                    imposterPlayers = listOf(forced) + extras
                } else {
                    imposterPlayers = players.shuffled().take(imposterCount)
                }
            } else {
                imposterPlayers = players.shuffled().take(imposterCount)
            }
            val imposterIds = imposterPlayers.map { it.id }
            val imposterId = imposterIds.first()

            // Use a batch write for atomicity
            val batch = db.batch()
            for (doc in players) {
                val isImposter = doc.id in imposterIds
                val word = if (isImposter && showHint) {
                    "${wordPair.imposter} (hint: ${wordPair.normal})"
                } else if (isImposter) {
                    wordPair.imposter
                } else {
                    wordPair.normal
                }
                batch.update(doc.reference, mapOf("word" to word, "isReady" to false))
            }

            val gameRef = db.collection("games").document(gameId)
            // Scores are left alone here, so points from updateScores carry over between rounds.
            batch.update(
                gameRef,
                mapOf(
                    "imposterId" to imposterId,
                    "imposterIds" to imposterIds,
                    "status" to "WORD_REVEAL",
                    "votes" to emptyMap<String, String>(),
                    "currentRound" to currentRound + 1,
                    "timerStartedAt" to null,
                    "forcedImposterId" to ""
                )
            )
            // The new words, votes reset and round number commit together or not at all.
            batch.commit().await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Marks one player as having seen their word. The reset back to false happens in startGame and
     * nextRound.
     */
    suspend fun setPlayerReady(gameId: String, playerId: String): Result<Unit> {
        return try {
            db.collection("games").document(gameId)
                .collection("players").document(playerId)
                .update("isReady", true).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The timer start uses the calling device's clock, so clients working out the remaining time
     * compare against that device's time.
     */
    suspend fun advanceToDiscussion(gameId: String): Result<Unit> {
        return try {
            db.collection("games").document(gameId).update(
                mapOf(
                    "status" to "DISCUSSION",
                    "timerStartedAt" to Timestamp.now()
                )
            ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Errors are silently ignored. Only the player document is removed, while hostId, imposterIds
     * and any cast vote stay in the game document.
     */
    suspend fun leaveGame(gameId: String, playerId: String) {
        try {
            db.collection("games").document(gameId).collection("players")
                .document(playerId).delete().await()
        } catch (_: Exception) {}
    }

    companion object {
        /**
         * Volatile makes a newly assigned instance visible to all threads, and the second null
         * check inside synchronized stops two threads from each creating one.
         */
        @Volatile
        private var instance: GameRepository? = null

        fun getInstance(): GameRepository {
            return instance ?: synchronized(this) {
                instance ?: GameRepository().also { instance = it }
            }
        }

        /**
         * Each of the six characters is one of 26 capitals, which gives 308,915,776 possible
         * codes. Uniqueness is not checked before createGame writes under the code.
         */
        private fun generateRoomCode(): String {
            val chars = ('A'..'Z')
            return (1..6).map { chars.random() }.joinToString("")
        }
    }
}
