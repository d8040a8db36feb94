/*
 * Creates, replaces, deletes and looks up user-made decks, handing every storage call to
 * RealmHelper. Create and update both build a fresh Deck with isCreatedByUser set and one new
 * DeckElement per word. Both then pass it to the same insert-or-update call, so update differs
 * only in reusing the caller's id instead of generating one.
 */
package com.caltadex.headsup.data.repository

import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.DeckElement
import com.caltadex.headsup.utils.RealmHelper

import io.realm.RealmList

import java.util.UUID

class CustomDeckRepository {
    fun createCustomDeck(name: String, words: List<String>): Deck {
        val newDeckId = generateUniqueId()
        val deck = Deck().apply {
            id = newDeckId
            this.name = name
            isCreatedByUser = true
            elements = RealmList<DeckElement>().apply {
                addAll(words.map { DeckElement(generateUniqueId(), it) })
            }
        }
        RealmHelper.insertOrUpdateCustomDeck(deck)
        return deck
    }

    /**
     * Elements get new ids on every update rather than keeping their old ones.
     */
    fun updateCustomDeck(id: Int, name: String, words: List<String>): Deck {
        val deck = Deck().apply {
            this@apply.id = id
            this@apply.name = name
            isCreatedByUser = true
            elements = RealmList<DeckElement>().apply {
                addAll(words.map { DeckElement(generateUniqueId(), it) })
            }
        }
        RealmHelper.insertOrUpdateCustomDeck(deck)
        return deck
    }

    fun deleteCustomDeck(id: Int) {
        RealmHelper.deleteCustomDeck(id)
    }

    fun fetchCustomDecks(): List<Deck> {
        return RealmHelper.getCustomDecks().toList()
    }

    fun fetchCustomDeck(id: Int): Deck? {
        return RealmHelper.getDeck(id)
    }

    /**
     * A deck that is not found counts as not custom.
     */
    fun isDeckCustom(id: Int): Boolean {
        return RealmHelper.getDeck(id)?.isCreatedByUser ?: false
    }

    fun nameAvailable(name: String): Boolean {
        return RealmHelper.customDeckNameAvailable(name)
    }

    /**
     * Truncates the high 64 bits of a random UUID to their low 32 bits to get an Int id.
     */
    private fun generateUniqueId(): Int {
        return UUID.randomUUID().mostSignificantBits.toInt()
    }
}
