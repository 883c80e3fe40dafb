/*
 * Reads the latest release from the Firestore document admin/update, giving null when the document
 * is missing or the read throws; absent fields fall back to 0 or an empty string.
 */
package com.garladex.data

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

/**
 * The latest release, as the admin stores it in the document admin/update.
 */
object UpdateChecker {
    suspend fun fetchLatest(): UpdateInfo? {
        return try {
            val doc = Firebase.firestore.document("admin/update").get().await()
            if (!doc.exists()) return null
            UpdateInfo(
                versionCode = (doc.getLong("versionCode") ?: 0).toInt(),
                versionName = doc.getString("versionName") ?: "",
                releaseNotes = doc.getString("releaseNotes") ?: "",
                downloadUrl = doc.getString("downloadUrl") ?: "",
            )
        } catch (e: Exception) {
            // A network, permission or parsing failure looks the same to the caller as no update
            // at all.
            null
        }
    }
}
