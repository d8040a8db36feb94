/*
 * Row listing decks, with a flag to show a create-deck item.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionCreateYourDeckNotEmpty(
    val decks: List<Deck>,
    val showCreateDeckItem: Boolean
) : HomeSection()
