/*
 * Deletes a custom deck by id through the repository. bind stores the view and caches the deck's
 * name, which stays readable after the deletion.
 */
package com.caltadex.headsup.features.custom_deck.delete

import com.caltadex.headsup.data.repository.CustomDeckRepository

class DeleteDeckPresenter(private val deckId: Int, private val repository: CustomDeckRepository)
    : DeleteDeckContract.Presenter {

    private var view: DeleteDeckContract.View? = null

    private var name: String? = null

    override fun bind(view: DeleteDeckContract.View) {
        this.view = view
        val deck = repository.fetchCustomDeck(deckId)
        name = deck?.name
    }

    override fun unbind() {
        view = null
    }

    override fun deckName() = name

    override fun deleteDeck() {
        repository.deleteCustomDeck(deckId)
        // With no bound view, the deck is still deleted but nothing is notified.
        view?.deckDeleted()
    }
}
