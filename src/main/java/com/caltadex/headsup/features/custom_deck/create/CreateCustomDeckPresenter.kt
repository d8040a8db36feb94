/*
 * Keeps the editor's state in memory and writes it through the repository only on validation. The
 * word list starts with one empty entry that serves as the input row, and typing into the last
 * entry appends a new empty entry and asks the view for a row, up to the word limit. bind loads an
 * existing deck when an id was given, replacing the state before the view first reads it.
 */
package com.caltadex.headsup.features.custom_deck.create

import com.caltadex.headsup.data.repository.CustomDeckRepository

class CreateCustomDeckPresenter(
    private val existingDeckId: Int?,
    private val repository: CustomDeckRepository
) : CreateCustomDeckContract.Presenter {

    private var view: CreateCustomDeckContract.View? = null
    private var name = ""
    private var words = mutableListOf<String>("")

    companion object {
        const val MAX_DECK_WORDS = 300
    }

    override fun bind(view: CreateCustomDeckContract.View) {
        this.view = view

        existingDeckId?.let { deckId ->
            repository.fetchCustomDeck(deckId)?.let { deck ->
                this.name = deck.name
                // The extra empty entry gives the loaded deck its input row; a deck that cannot be
                // fetched leaves the starting state unchanged.
                this.words = deck.elements.map { it.name }.toMutableList().also { it.add("") }
            }
        }
    }

    override fun unbind() {
        this.view = null
    }

    override fun updateName(name: String) {
        this.name = name
    }

    override fun updateWord(index: Int, word: String) {
        this.words[index] = word

        // Only a non-empty last entry triggers an append. With the limit of 300, once 300 entries
        // exist no further input row is added.
        if (words.last().isNotEmpty() && words.count() < MAX_DECK_WORDS) {
            this.words.add("")
            this.view?.addItem()
        }
    }

    override fun deleteWord(index: Int) {
        this.words.removeAt(index)
        this.view?.removeItem(index)
    }

    override fun validateDeck() {
        // Empty entries, including the trailing input row, are dropped before saving.
        val wordsList = words.filter { it.isNotEmpty() }

        if (name.isNotEmpty() && wordsList.isNotEmpty()) {
            // Name uniqueness is checked unless an edited deck keeps its own name.
            if ((existingDeckId == null || repository.fetchCustomDeck(existingDeckId)?.name != name)
                && !repository.nameAvailable(name)) {
                this.view?.showNameAlreadyTakenError()
            } else {
                // TODO handle database errors
                existingDeckId?.let {
                    repository.updateCustomDeck(it, name, wordsList)
                        .also { deck -> this.view?.deckUpdated(deck) }
                } ?: repository.createCustomDeck(name, wordsList)
                    .also { deck -> this.view?.deckCreated(deck) }
            }
        } else {
            this.view?.showDeckNotCompleteError()
        }
    }

    override fun name(): String = this.name

    override fun wordsCount(): Int = this.words.count()

    override fun wordAtIndex(index: Int): String = this.words[index]

    override fun hasDeckData(): Boolean {
        // The trailing empty entry alone does not count as data, so a list of size 1 with no name
        // reads as empty.
        return this.name.isNotEmpty() || this.words.count() > 1
    }

    override fun isEditMode(): Boolean {
        return existingDeckId != null
    }
}
