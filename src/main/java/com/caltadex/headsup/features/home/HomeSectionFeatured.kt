/*
 * Row holding exactly two decks, bound together to the featured layout.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionFeatured(val deck1: Deck, val deck2: Deck) : HomeSection()
