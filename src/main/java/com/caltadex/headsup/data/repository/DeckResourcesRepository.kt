/*
 * Reads the bundle and deck lists from two raw JSON resources, decoding each as UTF-8 with Gson
 * into an array of DeckBundle or Deck.
 */
package com.caltadex.headsup.data.repository

import android.content.Context

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.data.models.DeckBundle

import java.io.InputStream
import java.io.InputStreamReader

class DeckResourcesRepository(private val context: Context) {

    fun getBundles(): Array<DeckBundle> {
        val inputStream: InputStream = context.resources.openRawResource(R.raw.bundles)
        val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        // Parses the raw bundles JSON on every call; closing the reader closes the stream.
        return reader.use { Gson().fromJson(it, Array<DeckBundle>::class.java) }
    }

    fun getDecks(): Array<Deck> {
        // Mirrors getBundles, so each call also reopens and reparses the decks resource.
        val inputStream: InputStream = context.resources.openRawResource(R.raw.decks)
        val reader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        // Malformed JSON makes Gson throw here, and use still closes the reader.
        return reader.use { Gson().fromJson(it, Array<Deck>::class.java) }
    }
}
