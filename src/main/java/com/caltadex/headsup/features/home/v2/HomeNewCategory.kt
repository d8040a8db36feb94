/*
 * Home category read from JSON; decks lists product ids, and color tints the next row's
 * background.
 */
package com.caltadex.headsup.features.home.v2

data class HomeNewCategory(val title: String,
                           val subtitle: String?,
                           val color: String,
                           val textColor: String,
                           val icon: String?,
                           val decks: List<String>)
