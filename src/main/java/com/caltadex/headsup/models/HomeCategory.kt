/*
 * Groups a list of decks under one label to form a home category.
 */
package com.caltadex.headsup.models

data class HomeCategory(
        val label: String,
        val decks: List<Deck>
)
