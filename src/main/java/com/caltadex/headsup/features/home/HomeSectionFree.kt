/*
 * Row of decks, titled with the home_page_free string when bound.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionFree(val decks: List<Deck>) : HomeSection()
