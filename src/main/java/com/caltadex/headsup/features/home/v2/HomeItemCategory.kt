/*
 * Category row pairing a HomeNewCategory with its decks and optional previousItemColor.
 */
package com.caltadex.headsup.features.home.v2

import com.caltadex.headsup.data.models.Deck

class HomeItemCategory(val content: HomeNewCategory, val decks: List<Deck>, val previousItemColor: String?) : HomeItem()
