/*
 * Binds a row of two free decks. Each image is loaded from a drawable whose name comes from the
 * HomeItemFree item, and tapping an image passes its matching deck to the listener. Both click
 * listeners are replaced on every bind, so a recycled holder always reports the decks of the item
 * it last showed.
 */
package com.caltadex.headsup.features.home.v2.viewholders

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.caltadex.headsup.R
import com.caltadex.headsup.data.models.Deck
import com.caltadex.headsup.features.home.v2.HomeItemFree

class HomeNewFreeViewHolder(val view: View, val listener: HomeFreeViewHolderFRClickListener) : RecyclerView.ViewHolder(view) {

    private val deck1Image : ImageView = view.findViewById(R.id.homeFreeDeck1)
    private val deck2Image : ImageView = view.findViewById(R.id.homeFreeDeck2)

    interface HomeFreeViewHolderFRClickListener {
        fun onFreeDeckClicked(deck: Deck)
    }

    fun bind(item: HomeItemFree) {
        setImage(item.image1, deck1Image)
        setImage(item.image2, deck2Image)

        deck1Image.setOnClickListener {
            listener.onFreeDeckClicked(item.deck1)
        }

        deck2Image.setOnClickListener {
            listener.onFreeDeckClicked(item.deck2)
        }
    }

    // Resolves the drawable by its file name, without the ".png" extension
    private fun setImage(name: String, imageView: ImageView) {
        // Every ".png" in the name is removed, so "deck_a.png" becomes "@drawable/deck_a".
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        imageView.setImageResource(view.context.resources
            .getIdentifier("@drawable/" + name.replace(".png", ""),
                null, view.context.packageName))
    }
}
