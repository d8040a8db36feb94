/*
 * Looks up redeemable gift codes in Firestore and decrements their remaining quantity.
 * fetchGiftCode returns the first document matching the code with quantity above zero, with its
 * Firestore document id copied into id. Callers pass that id to burnGiftCode to use one up.
 */
package com.caltadex.headsup.repository

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltadex.headsup.models.GiftCode
import kotlinx.coroutines.tasks.await

class GiftCodeRepository {

    private var firestore = Firebase.firestore

    suspend fun fetchGiftCode(code: String): GiftCode?
    {
        val querySnapshot = firestore.collection(COLLECTION_GIFT_CODE)
            .whereEqualTo("code", code)
            .whereGreaterThan("quantity", 0)
            .limit(1)
            .get()
            .await()

        val documents = querySnapshot.documents

        return if (documents.isEmpty()) null
        else {
            val document = documents[0]
            val giftCode = document.toObject(GiftCode::class.java)

            giftCode?.let {
                it.id = document.id
            }
            giftCode
        }
    }

    suspend fun burnGiftCode(documentId: String)
    {
        firestore.collection(COLLECTION_GIFT_CODE)
                .document(documentId)
                .update("quantity", FieldValue.increment(-1))
                .await()
    }

    companion object {
        const val COLLECTION_GIFT_CODE = "gift-codes"
    }
}
