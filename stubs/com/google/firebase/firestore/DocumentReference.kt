// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    val firestore: FirebaseFirestore,
    val path: String
) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(name: String): CollectionReference = CollectionReference(firestore, "$path/$name")

    fun set(data: Map<String, Any?>): Task<Void> {
        firestore.setDocument(path, data)
        return Tasks.forResult<Void>(null)
    }

    fun update(data: Map<String, Any?>): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val copy = copyValue(data) as Map<String, Any?>
        val error = firestore.updateDocuments(listOf(path to copy))
        return if (error == null) Tasks.forResult<Void>(null) else Tasks.forException<Void>(error)
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(fieldsOf(field, value, moreFieldsAndValues))

    fun delete(): Task<Void> {
        firestore.deleteDocument(path)
        return Tasks.forResult<Void>(null)
    }

    /**
     * get reads the in-memory store at call time and returns a finished Task, unlike Firestore,
     * which fetches from the server or cache asynchronously.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.readDocument(this))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(this, listener)

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore === firestore && other.path == path

    override fun hashCode(): Int = path.hashCode()

    override fun toString(): String = "DocumentReference($path)"
}
