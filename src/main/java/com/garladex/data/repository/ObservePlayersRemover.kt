/*
 * Same wrapper shape: invoking the function removes the held Firestore listener registration.
 */
package com.garladex.data.repository

import com.google.firebase.firestore.ListenerRegistration

internal class ObservePlayersRemover(private val listener: ListenerRegistration) : () -> Unit {
    override fun invoke() { listener.remove() }
}
