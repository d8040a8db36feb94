/*
 * Loads the deck bundles and built-in decks by parsing JSON raw resources with Gson. Each call
 * reopens and re-parses its file rather than caching the result.
 */
package com.caltadex.headsup.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.caltadex.headsup.R
import com.caltadex.headsup.models.Deck
import com.caltadex.headsup.models.DeckBundle
import java.io.InputStreamReader

class DeckRepository(private val context: Context) {

    fun getBundles(): Array<DeckBundle> {
        val inputStream = context.resources.openRawResource(R.raw.bundles)
        val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        // use closes the JsonReader, which also closes the underlying resource stream, even when
        // parsing throws.
        return reader.use { Gson().fromJson(it, Array<DeckBundle>::class.java) }
    }

    fun getDecks(): Array<Deck> {
        val inputStream = context.resources.openRawResource(R.raw.decks)
        val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        return reader.use { Gson().fromJson(it, Array<Deck>::class.java) }
    }
}
