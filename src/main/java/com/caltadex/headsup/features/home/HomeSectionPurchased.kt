/*
 * Row of decks, titled with the home_page_purchased string when bound.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionPurchased(val decks: List<Deck>) : HomeSection()
