/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.caltadex.headsup.features.game.v2

class `DeckPlayedItem$$ExternalSyntheticBackport0`
