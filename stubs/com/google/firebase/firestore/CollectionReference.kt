// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path, emptyList()) {

    val id: String get() = collectionPath.substringAfterLast('/')

    val path: String get() = collectionPath

    fun document(): DocumentReference {
        val newId = (1..20).map { ID_CHARS[Random.nextInt(ID_CHARS.length)] }.joinToString("")
        return document(newId)
    }

    fun document(id: String): DocumentReference = DocumentReference(firestore, "$collectionPath/$id")

    /**
     * Returns an already completed Task here, unlike Firestore, which completes it once the server
     * accepts the write.
     */
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document()
        firestore.setDocument(ref.path, data)
        return Tasks.forResult(ref)
    }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
