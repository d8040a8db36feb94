/*
 * Writes a submitted email address to Firestore, one new document per call, suspending until the
 * write finishes.
 */
package com.caltadex.headsup.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

class BoardGameAnnouncementRepository {

    private var firestore: FirebaseFirestore = Firebase.firestore

    suspend fun saveEmail(email: String) {
        // A generated document id means duplicate emails become separate documents; a failed write
        // throws from await.
        firestore.collection(COLLECTION_BOARD_GAME_CONTACTS).document().set(hashMapOf("email" to email)).await()
    }

    companion object {
        const val COLLECTION_BOARD_GAME_CONTACTS = "board-game-contacts"
    }

}
