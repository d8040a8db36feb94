/*
 * One row of the all-decks grid, holding up to three decks.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionAllRow(val decks: List<Deck>): HomeSection()
