// Stands in for the Firebase Firestore SDK and server: in-memory, one database per process.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {

    // The value to store, given the value stored before (null when missing).
    internal abstract fun applyTo(current: Any?): Any?

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)

        @JvmStatic
        fun increment(d: Double): FieldValue = Increment(d)
    }
}

// A missing or non-numeric field counts as 0. The result is a Long unless either side is a Double.
private class Increment(val operand: Number) : FieldValue() {

    override fun applyTo(current: Any?): Any? {
        val base = current as? Number ?: 0L
        return if (base is Double || operand is Double) {
            base.toDouble() + operand.toDouble()
        } else {
            base.toLong() + operand.toLong()
        }
    }
}
