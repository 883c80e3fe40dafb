// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper

/**
 * Keeps every document in one in-memory map guarded by a single lock, and runs writes, reads,
 * queries and listener registration against it. Under that lock, each write finds the watches
 * whose path test matches a changed document. For each one it takes a fresh snapshot and posts it
 * to the main looper, where it is dropped if the watch was removed in the meantime. Values are
 * stored through copyValue and resolveValue, so callers never share maps with the store, and
 * FieldValue placeholders are replaced using the value already stored.
 */
class FirebaseFirestore private constructor() {

    private val lock = Any()

    // Document data keyed by full path, e.g. "games/ABC/players/p1".
    private val documents = HashMap<String, MutableMap<String, Any?>>()

    private val watches = ArrayList<Watch<*>>()

    fun collection(path: String): CollectionReference {
        val clean = path.trim('/')
        require(clean.isNotEmpty() && clean.split('/').size % 2 == 1) {
            "Invalid collection reference. Collection references must have an odd number of segments, but $path has an even number"
        }
        return CollectionReference(this, clean)
    }

    fun document(path: String): DocumentReference {
        val clean = path.trim('/')
        require(clean.isNotEmpty() && clean.split('/').size % 2 == 0) {
            "Invalid document reference. Document references must have an even number of segments, but $path has an odd number"
        }
        return DocumentReference(this, clean)
    }

    fun batch(): WriteBatch = WriteBatch(this)

    internal fun setDocument(path: String, data: Map<String, Any?>) {
        val stored = LinkedHashMap<String, Any?>()
        for ((key, value) in data) {
            stored[key] = resolveValue(copyValue(value), null)
        }
        synchronized(lock) {
            documents[path] = stored
            notifyWatches(listOf(path))
        }
    }

    // Applies every (document path, field path -> value) update, or none of them when any
    // document is missing. The data must already be copied with copyValue.
    internal fun updateDocuments(updates: List<Pair<String, Map<String, Any?>>>): Exception? {
        synchronized(lock) {
            val missing = updates.firstOrNull { it.first !in documents }
            if (missing != null) {
                return FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: ${missing.first}",
                    FirebaseFirestoreException.Code.NOT_FOUND
                )
            }
            val before = updates.map { it.first }.distinct().associateWith { copyValue(documents.getValue(it)) }
            for ((path, fields) in updates) {
                val doc = documents.getValue(path)
                for ((fieldPath, value) in fields) {
                    writeField(doc, fieldPath, value)
                }
            }
            // As in Firestore, a write that leaves a document's data unchanged raises no snapshot.
            notifyWatches(before.keys.filter { documents[it] != before[it] })
            return null
        }
    }

    internal fun deleteDocument(path: String) {
        synchronized(lock) {
            if (documents.remove(path) != null) {
                notifyWatches(listOf(path))
            }
        }
    }

    internal fun readDocument(ref: DocumentReference): DocumentSnapshot {
        synchronized(lock) {
            val data = documents[ref.path]
            @Suppress("UNCHECKED_CAST")
            return DocumentSnapshot(ref, data?.let { copyValue(it) as Map<String, Any?> })
        }
    }

    internal fun runQuery(query: Query): QuerySnapshot {
        synchronized(lock) {
            val paths = documents.keys
                .filter { parentOf(it) == query.collectionPath }
                .sorted()
            val snapshots = paths
                .filter { path -> query.filters.all { (field, value) -> fieldEquals(documents.getValue(path), field, value) } }
                .map { readDocument(DocumentReference(this, it)) }
            return QuerySnapshot(snapshots)
        }
    }

    internal fun listen(ref: DocumentReference, listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        addWatch(Watch({ it == ref.path }, { readDocument(ref) }, listener))

    /**
     * Any write to a document of the collection reposts the whole query result, even when that
     * document matches no filter and the result is unchanged. Firestore, by contrast, raises a
     * query snapshot only when its results or metadata change.
     */
    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration =
        addWatch(Watch({ parentOf(it) == query.collectionPath }, { runQuery(query) }, listener))

    private fun addWatch(watch: Watch<*>): ListenerRegistration {
        synchronized(lock) {
            watches.add(watch)
            watch.post()
        }
        return watch
    }

    // Must be called holding the lock, so snapshots reflect the write just made and deliveries
    // are posted in write order.
    private fun notifyWatches(changedPaths: List<String>) {
        for (watch in watches.toList()) {
            if (changedPaths.any(watch.touches)) {
                watch.post()
            }
        }
    }

    private fun writeField(doc: MutableMap<String, Any?>, fieldPath: String, value: Any?) {
        val parts = fieldPath.split('.')
        var target = doc
        for (part in parts.dropLast(1)) {
            val child = target[part]
            @Suppress("UNCHECKED_CAST")
            target = if (child is Map<*, *>) {
                child as MutableMap<String, Any?>
            } else {
                LinkedHashMap<String, Any?>().also { target[part] = it }
            }
        }
        val last = parts.last()
        target[last] = resolveValue(value, target[last])
    }

    private fun fieldEquals(doc: Map<String, Any?>, fieldPath: String, expected: Any?): Boolean {
        var current: Any? = doc
        for (part in fieldPath.split('.')) {
            val map = current as? Map<*, *> ?: return false
            if (!map.containsKey(part)) return false
            current = map[part]
        }
        if (current is Number && expected is Number) {
            return current.toDouble() == expected.toDouble()
        }
        return current == expected
    }

    private fun parentOf(path: String): String = path.substringBeforeLast('/', "")

    private inner class Watch<T>(
        val touches: (String) -> Boolean,
        val take: () -> T,
        val listener: EventListener<T>
    ) : ListenerRegistration {

        @Volatile
        var removed = false

        fun post() {
            val value = take()
            Handler(Looper.getMainLooper()).post {
                if (!removed) {
                    listener.onEvent(value, null)
                }
            }
        }

        override fun remove() {
            removed = true
            synchronized(lock) {
                watches.remove(this)
            }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

// Deep copy of a value in stored form: maps and lists copied, Int/Short/Byte widened to Long,
// Float widened to Double. FieldValue placeholders are kept as they are.
internal fun copyValue(value: Any?): Any? = when (value) {
    is Int -> value.toLong()
    is Short -> value.toLong()
    is Byte -> value.toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> {
        val copy = LinkedHashMap<String, Any?>()
        for ((key, item) in value) {
            copy[key.toString()] = copyValue(item)
        }
        copy
    }
    is List<*> -> value.mapTo(ArrayList<Any?>()) { copyValue(it) }
    is Array<*> -> value.mapTo(ArrayList<Any?>()) { copyValue(it) }
    else -> value
}

// Replaces FieldValue placeholders in an already-copied value, given the value stored before.
internal fun resolveValue(value: Any?, current: Any?): Any? = when (value) {
    is FieldValue -> value.applyTo(current)
    is Map<*, *> -> {
        val resolved = LinkedHashMap<String, Any?>()
        for ((key, item) in value) {
            resolved[key.toString()] = resolveValue(item, (current as? Map<*, *>)?.get(key))
        }
        resolved
    }
    is List<*> -> value.mapTo(ArrayList<Any?>()) { resolveValue(it, null) }
    else -> value
}

// Turns (field, value, field, value, ...) arguments into an ordered field path -> value map.
internal fun fieldsOf(field: String, value: Any?, more: Array<out Any?>): Map<String, Any?> {
    require(more.size % 2 == 0) { "Missing value in call to update(): there must be an even number of arguments" }
    val fields = LinkedHashMap<String, Any?>()
    fields[field] = value
    for (i in more.indices step 2) {
        val name = more[i] as? String
            ?: throw IllegalArgumentException("Expected field name at argument position ${i + 3} but got ${more[i]} in call to update")
        fields[name] = more[i + 1]
    }
    return fields
}
