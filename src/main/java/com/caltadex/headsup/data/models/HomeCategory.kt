/*
 * Pairs a label string with a list of decks.
 */
package com.caltadex.headsup.data.models

data class HomeCategory(val label: String, val decks: List<Deck>)
