// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

// fields is this snapshot's own copy of the document, or null when the document is missing.
class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    private val fields: Map<String, Any?>?
) {

    val id: String get() = reference.id

    fun exists(): Boolean = fields != null

    // Values set to null are kept as null entries, as in Firestore.
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = fields?.let { copyValue(it) as Map<String, Any> }

    // field may be a dotted path into nested maps, e.g. "votes.p1".
    fun get(field: String): Any? {
        var current: Any? = fields ?: return null
        for (part in field.split('.')) {
            current = (current as? Map<*, *>)?.get(part) ?: return null
        }
        return copyValue(current)
    }

    fun getString(field: String): String? = get(field) as? String

    fun getLong(field: String): Long? = (get(field) as? Number)?.toLong()

    fun getBoolean(field: String): Boolean? = get(field) as? Boolean

    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp

    override fun toString(): String = "DocumentSnapshot(${reference.path}, $fields)"
}
