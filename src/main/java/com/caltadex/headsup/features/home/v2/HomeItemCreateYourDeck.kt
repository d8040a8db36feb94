/*
 * Row whose decks and showCreateDeckItem match HomeCustomDecksAdapter.updateDecks's arguments.
 */
package com.caltadex.headsup.features.home.v2

import com.caltadex.headsup.data.models.Deck

class HomeItemCreateYourDeck(val decks: List<Deck>, val showCreateDeckItem: Boolean, val previousItemColor: String?) : HomeItem()
