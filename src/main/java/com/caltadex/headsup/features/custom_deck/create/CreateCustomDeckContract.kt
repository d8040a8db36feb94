/*
 * Declares the two sides of the deck editor. The presenter owns the name and the word list and
 * answers the adapter's reads, while the view is told to insert or remove rows and to show the
 * save result or an error.
 */
package com.caltadex.headsup.features.custom_deck.create

import com.caltadex.headsup.data.models.Deck

interface CreateCustomDeckContract {

    interface View {
        fun addItem()
        fun removeItem(index: Int)
        fun showNameAlreadyTakenError()
        fun showDeckNotCompleteError()

        fun deckCreated(deck: Deck)
        fun deckUpdated(deck: Deck)
    }

    /**
     * bind should come before any read, because it loads an existing deck; word indexes here
     * exclude the name row.
     */
    interface Presenter {
        fun bind(view: View)
        fun unbind()

        fun updateName(name: String)
        fun updateWord(index: Int, word: String)
        fun deleteWord(index: Int)
        fun validateDeck()

        fun name(): String
        fun wordsCount(): Int
        fun wordAtIndex(index: Int): String

        fun hasDeckData(): Boolean
        fun isEditMode(): Boolean
    }
}
