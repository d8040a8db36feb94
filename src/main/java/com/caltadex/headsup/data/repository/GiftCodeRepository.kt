/*
 * Looks up a gift code in the Firestore "gift-codes" collection by its code field, and decrements
 * the quantity field of a given document. fetchGiftCode puts the Firestore document id on the
 * model, and that id is what burnGiftCode expects, so a fetch comes before a burn.
 */
package com.caltadex.headsup.data.repository

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.caltadex.headsup.data.models.GiftCode
import kotlinx.coroutines.tasks.await

class GiftCodeRepository {

    private val firestore = Firebase.firestore

    companion object {
        const val COLLECTION_GIFT_CODE = "gift-codes"
    }

    suspend fun fetchGiftCode(code: String) : GiftCode? {
        val documents = firestore.collection(COLLECTION_GIFT_CODE)
            .whereEqualTo("code", code)
            .limit(1)
            .get()
            .await()
            .documents

        // A null is returned both when no document matches and when toObject yields null.
        return if (documents.isEmpty()) null else documents.first().let {
            val giftCode = it.toObject(GiftCode::class.java)
            giftCode?.id = it.id
            giftCode
        }
    }

    suspend fun burnGiftCode(documentId: String) {
        firestore.collection(COLLECTION_GIFT_CODE).document(documentId)
            .update("quantity", FieldValue.increment(-1L))
            .await()
    }
}
