/*
 * Create-your-deck row with no decks, carrying only an optional previousItemColor.
 */
package com.caltadex.headsup.features.home.v2

class HomeItemCreateYourDeckEmpty(val previousItemColor: String?) : HomeItem()
