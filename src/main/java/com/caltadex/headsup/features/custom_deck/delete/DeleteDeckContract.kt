/*
 * Defines the view callback and presenter operations used by the deck deletion screen.
 */
package com.caltadex.headsup.features.custom_deck.delete

interface DeleteDeckContract {

    interface View {
        fun deckDeleted()
    }

    interface Presenter {
        fun bind(view: View)
        fun unbind()
        fun deckName(): String?
        fun deleteDeck()
    }
}
