/*
 * Row of decks, titled with the home_page_most_played string when bound.
 */
package com.caltadex.headsup.features.home

import com.caltadex.headsup.data.models.Deck

class HomeSectionMostPlayed(val decks: List<Deck>) : HomeSection()
