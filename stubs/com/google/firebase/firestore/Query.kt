// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    internal val filters: List<Pair<String, Any?>>
) {

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to copyValue(value)))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.runQuery(this))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(this, listener)
}
