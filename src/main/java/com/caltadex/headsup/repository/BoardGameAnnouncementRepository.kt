/*
 * Saves a submitted email to Firestore as a new board-game contacts document, suspending until the
 * write completes.
 */
package com.caltadex.headsup.repository

import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

class BoardGameAnnouncementRepository {

    private var firestore = Firebase.firestore

    suspend fun saveEmail(email: String)
    {
        val hashMap = hashMapOf(
            "email" to email
        )

        // A fresh auto-ID document is made per call, so saving the same email twice gives two
        // documents.
        firestore.collection(COLLECTION_BOARD_GAME_CONTACTS)
            .document()
            .set(hashMap)
            .await()
    }

    companion object {
        const val COLLECTION_BOARD_GAME_CONTACTS = "board-game-contacts"
    }
}
