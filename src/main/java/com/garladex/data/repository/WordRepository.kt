package com.garladex.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.garladex.data.model.WordPack
import com.garladex.data.model.WordPair
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Singleton: obtain it through getInstance(), since the constructor is private.
 */
class WordRepository private constructor() {

    private val db: FirebaseFirestore = Firebase.firestore

    companion object {
        @Volatile
        private var INSTANCE: WordRepository? = null

        fun getInstance(): WordRepository {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance; @Volatile makes the published instance visible to other
            // threads.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WordRepository().also { INSTANCE = it }
            }
        }
    }

    /**
     * Convert Firestore document to WordPack
     * Private helper to convert document data to model
     */
    private fun documentToWordPack(id: String, data: Map<String, Any>): WordPack {
        // A missing or non-list "pairs" field gives an empty list, and a pair missing either word
        // gets an empty string for it.
        val pairs = (data["pairs"] as? List<Map<String, Any?>>)?.map { pairMap ->
            WordPair(
                normal = pairMap["normal"] as? String ?: "",
                imposter = pairMap["imposter"] as? String ?: ""
            )
        } ?: emptyList()

        // A document without "isActive" counts as active here, while the getActivePacks query only
        // matches documents that store the field as true.
        return WordPack(
            id = id,
            name = data["name"] as? String ?: "",
            isActive = data["isActive"] as? Boolean ?: true,
            pairs = pairs
        )
    }

    /**
     * Observe word pack list in realtime
     * Uses addSnapshotListener to receive updates
     */
    fun observeWordPacks(): Flow<List<WordPack>> = callbackFlow {
        val listener = db.collection("wordpacks")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // Ends the flow with the error for collectors; awaitClose still runs and
                    // removes the listener.
                    close(error)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    // Documents whose data is null are dropped, and every snapshot emits the full
                    // list.
                    val packs = snapshot.documents.mapNotNull { doc ->
                        doc.data?.let { documentToWordPack(doc.id, it) }
                    }
                    trySend(packs)
                }
            }

        awaitClose {
            // Runs when the collector cancels or the flow closes, so the listener is never left
            // attached.
            listener.remove()
        }
    }

    /**
     * Get only active word packs
     */
    suspend fun getActivePacks(): Result<List<WordPack>> {
        return try {
            val snapshot = db.collection("wordpacks")
                .whereEqualTo("isActive", true)
                .get()
                .await()

            val packs = snapshot.documents.mapNotNull { doc ->
                doc.data?.let { documentToWordPack(doc.id, it) }
            }
            Result.success(packs)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Add new word pack
     * Save to Firestore with auto-generated ID
     */
    suspend fun addWordPack(name: String): Result<Unit> {
        return try {
            val data = hashMapOf(
                "name" to name,
                "isActive" to true,
                "pairs" to emptyList<Map<String, String>>()
            )

            db.collection("wordpacks")
                .add(data)
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Toggle active status of word pack
     * Update only isActive field
     */
    suspend fun togglePackActive(packId: String, isActive: Boolean): Result<Unit> {
        return try {
            // Firestore update fails if the document does not exist, which comes back as
            // Result.failure.
            db.collection("wordpacks")
                .document(packId)
                .update("isActive", isActive)
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete word pack
     * Deleting the document also removes the pairs stored in it
     */
    suspend fun deleteWordPack(packId: String): Result<Unit> {
        return try {
            db.collection("wordpacks")
                .document(packId)
                .delete()
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Add word pair to word pack
     * Reads the current pairs array, appends the new pair and writes the whole array back
     */
    suspend fun addWordPair(packId: String, normal: String, imposter: String): Result<Unit> {
        return try {
            val pairData = mapOf(
                "normal" to normal,
                "imposter" to imposter
            )

            // Get current pack
            val doc = db.collection("wordpacks").document(packId).get().await()
            // If the document or field is missing, this starts from an empty list before
            // appending.
            val currentPairs = (doc.get("pairs") as? List<Map<String, String>>)?.toMutableList() ?: mutableListOf()

            // Append new pair
            currentPairs.add(pairData)

            // Update whole array
            db.collection("wordpacks")
                .document(packId)
                .update("pairs", currentPairs)
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete word pair from word pack
     * Removes the item at the given index and writes the whole array back
     */
    suspend fun deleteWordPair(packId: String, pairIndex: Int): Result<Unit> {
        return try {
            // Get current pack
            val doc = db.collection("wordpacks").document(packId).get().await()
            val currentPairs = (doc.get("pairs") as? List<Map<String, String>>)?.toMutableList() ?: mutableListOf()

            // Remove pair at specified index
            if (pairIndex in currentPairs.indices) {
                // Indices follow stored array order, the same order documentToWordPack gives
                // WordPack.pairs.
                currentPairs.removeAt(pairIndex)
            } else {
                // An out-of-range index returns failure before anything is written.
                return Result.failure(Exception("Invalid pair index"))
            }

            // Update array without that pair
            db.collection("wordpacks")
                .document(packId)
                .update("pairs", currentPairs)
                .await()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
