// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

interface ListenerRegistration {
    fun remove()
}
