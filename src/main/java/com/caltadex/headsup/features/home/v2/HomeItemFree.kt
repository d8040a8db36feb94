/*
 * Row pairing two decks, each with its own image name string.
 */
package com.caltadex.headsup.features.home.v2

import com.caltadex.headsup.data.models.Deck

class HomeItemFree(val deck1: Deck, val image1: String, val deck2: Deck, val image2: String) : HomeItem()
