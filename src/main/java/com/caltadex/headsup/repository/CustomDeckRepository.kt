/*
 * Keeps user-made decks in the injected Realm. Each method opens and commits its own transaction,
 * so calls must run on that Realm's thread with no transaction already open. Updates rebuild the
 * deck and all its elements under the existing id.
 */
package com.caltadex.headsup.repository

import com.caltadex.headsup.models.Deck
import com.caltadex.headsup.models.DeckElement
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.where
import java.util.UUID

class CustomDeckRepository(private val realm: Realm) {

    fun createCustomDeck(name: String, words: List<String>): Deck {
        // The deck id is drawn before the transaction starts, and each word below also gets its
        // own random id.
        val uniqueId: Int = this.generateUniqueId()

        realm.beginTransaction()

        val deck = Deck()
        deck.id = uniqueId
        deck.name = name
        deck.isCreatedByUser = true

        deck.elements = RealmList(*words.map {
            DeckElement(generateUniqueId(), it)
        }.toTypedArray())

        realm.insert(deck)
        realm.commitTransaction()

        return deck
    }

    fun updateCustomDeck(id: Int, name: String, words: List<String>): Deck {

        realm.beginTransaction()

        val deck = Deck()
        deck.id = id
        deck.name = name
        deck.isCreatedByUser = true

        deck.elements = RealmList(*words.map {
            DeckElement(generateUniqueId(), it)
        }.toTypedArray())

        // Overwrites the stored deck with this id, or inserts it if absent; the word element ids
        // are all new each time.
        realm.insertOrUpdate(deck)
        realm.commitTransaction()

        return deck
    }

    fun deleteCustomDeck(id: Int)
    {
        realm.beginTransaction()

        val deck = realm.where<Deck>().equalTo("id", id).findFirst()

        // An unknown id is ignored, but the empty transaction is still committed.
        deck?.let {
            deck.deleteFromRealm()
        }

        realm.commitTransaction()
    }

    fun fetchCustomDecks(): List<Deck> {
        realm.beginTransaction()

        // The returned decks are managed Realm objects, tied to this Realm instance and its
        // thread.
        val list: List<Deck> = realm
            .where<Deck>()
            .equalTo("isCreatedByUser", true)
            .findAll()
            .toList()


        realm.commitTransaction()

        return list
    }

    fun fetchCustomDeck(id: Int): Deck? {
        realm.beginTransaction()

        val deck: Deck? = realm
            .where<Deck>()
            .equalTo("id", id)
            .findFirst()


        realm.commitTransaction()

        return deck
    }

    fun isDeckCustom(id: Int): Boolean
    {
        realm.beginTransaction()

        val deck: Deck? = realm.where<Deck>().equalTo("id", id).findFirst()

        realm.commitTransaction()

        // An id with no stored deck counts as not custom.
        return deck?.isCreatedByUser == true
    }

    fun nameAlreadyTaken(name: String): Boolean {
        realm.beginTransaction()

        val alreadyTaken: Boolean = realm
            .where<Deck>().
                equalTo("isCreatedByUser", true)
                .equalTo("name", name)
                .findFirst() != null

        realm.commitTransaction()

        return alreadyTaken
    }

    /**
     * Keeps only the low 32 bits of the UUID's most significant half, so ids are random and may be
     * negative.
     */
    private fun generateUniqueId(): Int {
        val uuid = UUID.randomUUID()

        return uuid.mostSignificantBits.toInt()
    }
}
