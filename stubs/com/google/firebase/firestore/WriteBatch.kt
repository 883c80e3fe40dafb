// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

// Only updates are supported. commit() applies all of them, or none when a document is missing.
class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {

    private val updates = ArrayList<Pair<String, Map<String, Any?>>>()

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch {
        @Suppress("UNCHECKED_CAST")
        updates.add(documentRef.path to (copyValue(data) as Map<String, Any?>))
        return this
    }

    fun update(
        documentRef: DocumentReference,
        field: String,
        value: Any?,
        vararg moreFieldsAndValues: Any?
    ): WriteBatch = update(documentRef, fieldsOf(field, value, moreFieldsAndValues))

    fun commit(): Task<Void> {
        val error = firestore.updateDocuments(updates.toList())
        return if (error == null) Tasks.forResult<Void>(null) else Tasks.forException<Void>(error)
    }
}
