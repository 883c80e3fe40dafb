// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {

    fun size(): Int = documents.size
}
