/*
 * Data holder pairing a category label with a list of deck strings.
 */
package com.caltadex.headsup.features.home

data class JsonCategory(
    val label: String,
    val decks: List<String>
)
